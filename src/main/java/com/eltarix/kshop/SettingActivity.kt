/*
 * Builds the settings screen by looking up fourteen child views of the setting layout and wrapping
 * them with the root in a SettingBinding. onCreate then loads the bridge page under
 * AppConfig.baseUrl in a MyWebView and shows the loading overlay. It makes the content scroll view
 * invisible and requests push agreement info with a SettingLoginCallback. The lookups run in a
 * fixed order, and the first one that is absent raises a NullPointerException naming it.
 * onLoginLogoutClick either opens the login page and closes the screen, or asks for confirmation
 * before running the logout action. onResume reapplies the system bar styling and records a
 * screen_view analytics event each time the screen comes forward.
 */
package com.eltarix.kshop

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.biometric.e
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBindings
import app.analytics.AnalyticsConfig
import app.hybrid.DialogHelper
import app.hybrid.WindowStyler
import app.network.ValueHandler
import app.receivers.SettingRowBinding
import app.ui.handlers.BaseAppActivity
import app.ui.handlers.SettingActivityActionLambda
import app.ui.handlers.SettingLoginCallback
import app.ui.handlers.Transition
import bindings.SettingBinding
import com.eltarix.kshop.webview.MyWebView
import config.AppConfig
import kotlinx.coroutines.Job
import loading.LoadingBinding
import rows.SettingItemBinding
import analytics.ResultUtils

class SettingActivity : BaseAppActivity() {

    /**
     * Assigned only after all fourteen lookups succeed; its loading, toolbar and contentView
     * fields are read immediately afterwards in onCreate.
     */
    lateinit var binding: SettingBinding
    /**
     * Built in onCreate around the binding's root and applied again on every onResume.
     */
    lateinit var systemBarController: WindowStyler
    /**
     * Created, configured with this activity and pointed at the bridge page in onCreate.
     */
    lateinit var webView: MyWebView
    /**
     * Kotlin's lazy runs the SettingActivityActionLambda built with argument 0 only on the first
     * read of authHelperLazy.value, not when the activity is constructed, and keeps that result
     * for later reads.
     */
    val authHelperLazy = lazy(SettingActivityActionLambda(this, 0))
    var pendingTask: Job? = null

    /**
     * True opens the login page path and finishes this screen straight away. False shows a logout
     * confirmation whose confirm action is a SettingActivityActionLambda built with argument 1,
     * and the screen stays open.
     */
    fun onLoginLogoutClick(needsLogin: Boolean) {
        if (needsLogin) {
            openLink("/custord/loginPage")
            finish()
        } else {
            DialogHelper.showConfirmDialog(
                this, "로그아웃 하시겠습니까?",
                onConfirm = SettingActivityActionLambda(this, 1)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If restartToIntroIfRestored reports true, onCreate stops here, leaving binding,
        // systemBarController and webView unassigned.
        if (restartToIntroIfRestored(savedInstanceState)) return
        applyTransition(Transition.R2L)

        val view = layoutInflater.inflate(R.layout.setting, null, false)
        // missingId is set to each ID just before its lookup, so the exception at the end always
        // names the lookup that returned null.
        var missingId = R.id.auto_login_row
        val firstSectionView = ViewBindings.findChildViewById<View>(view, R.id.auto_login_row)
        if (firstSectionView != null) {
            // Row and item bindings are created as soon as their view is found, before the later
            // lookups, so a later failure still throws with the later ID.
            val firstSection = SettingRowBinding.bind(firstSectionView)
            missingId = R.id.login_type_row
            val secondSectionView = ViewBindings.findChildViewById<View>(view, R.id.login_type_row)
            if (secondSectionView != null) {
                val secondSection = SettingRowBinding.bind(secondSectionView)
                missingId = R.id.bio_auth_view
                val firstGroup = ViewBindings.findChildViewById<LinearLayout>(view, R.id.bio_auth_view)
                if (firstGroup != null) {
                    missingId = R.id.info_button
                    val infoText = ViewBindings.findChildViewById<TextView>(view, R.id.info_button)
                    if (infoText != null) {
                        missingId = R.id.content_view
                        val scrollView = ViewBindings.findChildViewById<NestedScrollView>(view, R.id.content_view)
                        if (scrollView != null) {
                            missingId = R.id.app_version_row
                            val firstItemView = ViewBindings.findChildViewById<View>(view, R.id.app_version_row)
                            if (firstItemView != null) {
                                val firstItem = SettingItemBinding.bind(firstItemView)
                                missingId = R.id.cache_row
                                val secondItemView = ViewBindings.findChildViewById<View>(view, R.id.cache_row)
                                if (secondItemView != null) {
                                    val secondItem = SettingItemBinding.bind(secondItemView)
                                    missingId = R.id.loading
                                    val loadingView = ViewBindings.findChildViewById<View>(view, R.id.loading)
                                    if (loadingView != null) {
                                        val loading = LoadingBinding.bind(loadingView)
                                        missingId = R.id.login_group_view
                                        val secondGroup = ViewBindings.findChildViewById<LinearLayout>(view, R.id.login_group_view)
                                        if (secondGroup != null) {
                                            missingId = R.id.license_row
                                            val thirdItemView = ViewBindings.findChildViewById<View>(view, R.id.license_row)
                                            if (thirdItemView != null) {
                                                val thirdItem = SettingItemBinding.bind(thirdItemView)
                                                missingId = R.id.login_type_view
                                                val thirdGroup = ViewBindings.findChildViewById<LinearLayout>(view, R.id.login_type_view)
                                                if (thirdGroup != null) {
                                                    missingId = R.id.push_row
                                                    val thirdSectionView = ViewBindings.findChildViewById<View>(view, R.id.push_row)
                                                    if (thirdSectionView != null) {
                                                        val thirdSection = SettingRowBinding.bind(thirdSectionView)
                                                        missingId = R.id.toolbar
                                                        val toolbarView = ViewBindings.findChildViewById<View>(view, R.id.toolbar)
                                                        if (toolbarView != null) {
                                                            val toolbar = e.S(toolbarView)
                                                            missingId = R.id.logout_row
                                                            val fourthItemView = ViewBindings.findChildViewById<View>(view, R.id.logout_row)
                                                            if (fourthItemView != null) {
                                                                val fourthItem = SettingItemBinding.bind(fourthItemView)
                                                                val root = view as LinearLayout
                                                                // The constructor takes its arguments by position in
                                                                // the same order as the lookups above, so reordering
                                                                // either list changes which view each binding field
                                                                // holds.
                                                                binding = SettingBinding(
                                                                    root, firstSection, secondSection, firstGroup, infoText,
                                                                    scrollView, firstItem, secondItem, loading, secondGroup,
                                                                    thirdItem, thirdGroup, thirdSection, toolbar, fourthItem
                                                                )
                                                                setContentView(root)

                                                                // The styler wraps the binding's root and is applied
                                                                // once here; onResume applies it again.
                                                                systemBarController = WindowStyler(this, binding.root)
                                                                systemBarController.apply()

                                                                ViewCompat.setOnApplyWindowInsetsListener(binding.root, ValueHandler(23))

                                                                // The web view is configured with this activity
                                                                // before loadUrl, so its setup is in place when the
                                                                // bridge page starts loading.
                                                                val myWebView = MyWebView(this)
                                                                myWebView.configure(this)
                                                                this.webView = myWebView
                                                                myWebView.loadUrl(AppConfig.baseUrl + "/native/bridge")
                                                                // The loading overlay is handed to the base class
                                                                // with setLoading before setLoadingVisible(true) is
                                                                // called, so the call acts on this screen's overlay.
                                                                setLoading(binding.loading.root as RelativeLayout)
                                                                setLoadingVisible(true)
                                                                (binding.toolbar.v as TextView).text = "설정"
                                                                binding.contentView.visibility = 4

                                                                // Push agreement info is requested last, once the
                                                                // binding, web view and loading overlay all exist;
                                                                // the callback is built on this activity with
                                                                // argument 1.
                                                                requestPushAgreeInfo(SettingLoginCallback(this, 1))
                                                                return
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns missingId into the
        // readable ID for the message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the system bar styling each time the screen comes back, not only after
        // onCreate.
        systemBarController.apply()

        // 설정 화면 조회 이벤트 기록
        ResultUtils.analytics().setUserProperty("dimension1", AnalyticsConfig.clientKey[0])
        val bundle = Bundle()
        // Common parameters go in first, then dimension15 and screen_name are added; putString
        // replaces any value already stored under the same key.
        ResultUtils.addCommonParams(bundle)
        bundle.putString("dimension15", "APP")
        bundle.putString("screen_name", "설정")
        // Logged on every resume, so returning to this screen from another one records another
        // screen_view.
        ResultUtils.analytics().logEvent("screen_view", bundle)
    }
}

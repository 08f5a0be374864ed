package com.eltarix.kshop.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.material.appbar.AppBarLayout
import com.eltarix.kshop.R
import com.eltarix.kshop.core.AppConfig
import com.eltarix.kshop.core.AppPreferences
import com.eltarix.kshop.model.AlertAction
import com.eltarix.kshop.model.network.AuthResponse
import com.eltarix.kshop.ui.component.WebViewFragment
import com.eltarix.kshop.ui.popup.PromotionDialog
import logging.Logger
import observer.AuthObservable
import analytics.AnalyticsHelper
import analytics.GaEvent
import analytics.GaCategory
import analytics.GaEventLabel
import cookie.CookieData
import databinding.HomeBinding
import util.showSingleAlert
import util.toDateFormat
import v4.DeepLinkHandler
import java.util.LinkedHashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeActivity : ScanConnectionMonitorActivity() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        private lateinit var context: Context
    }

    /**
     * Notifies the auth observers that the app is exiting.
     */
    private object ExitAppTracker : (Boolean) -> Unit {
        override fun invoke(value: Boolean) {
            // Observers tell events apart by the "name" key.
            val updateData: MutableMap<String, String> = LinkedHashMap()
            updateData["name"] = "EXIT_APP"
            AuthObservable.getInstance().updateValue(updateData)
        }
    }

    /**
     * Main home view binding object.
     */
    lateinit var binding: HomeBinding
        private set

    /**
     * Bottom bar view.
     */
    lateinit var bottomBar: BottomBar
        private set

    private var tab1Fragment: WebViewFragment? = null

    /**
     * @return the current fragment
     */
    fun getCurrentWebFragment(): WebViewFragment? {
        val currentTab = bottomBar.selectedTabType
        // A null tab or the HOME tab always maps to tab1Fragment. Other tabs return
        // currentFragment only when it is a WebViewFragment, and null otherwise.
        if (currentTab == null || WebViewFragment.TabType.HOME == currentTab) {
            return tab1Fragment
        } else {
            val currFrag = currentFragment
            if (currFrag != null && WebViewFragment::class.java!!.isAssignableFrom(
                    currFrag::class.java!!
                )) {
                return currFrag as WebViewFragment?
            }
        }
        return null
    }

    override fun containerId(): Int {
        return 0
    }

    override fun onWifiConnected() {
        // Connection callbacks may arrive off the main thread, and view visibility must be changed
        // on the UI thread.
        runOnUiThread { binding.defaultNetworkView.visibility = View.INVISIBLE }
    }

    override fun onMobileConnected() {
        runOnUiThread { binding.defaultNetworkView.visibility = View.INVISIBLE }
    }

    override fun onDisconnected() {
        runOnUiThread { binding.defaultNetworkView.visibility = View.VISIBLE }
    }

    /*
     * 회원 인증 업데이트
     * */
    fun updateAuth(autoLogin: Boolean) {}

    private fun showPopupOrOnAir() {}

    private fun showPromotionPopup(index: Int) {}

    /**
     * Shows the popups when auto login is off, otherwise updates the auth.
     */
    private class AutoLoginAlertHandler(private val activity: HomeActivity) : (AlertAction) -> Unit {
        override fun invoke(action: AlertAction) {
            // When auto-login is off, the popup flow runs instead of the auth update.
            if (!AppPreferences.getInstance().isAutoLoginEnable) {
                activity.showPopupOrOnAir()
            } else {
                activity.updateAuth(true)
            }
        }
    }

    class PromotionCallback constructor(val index: Int, val activity: HomeActivity) :
        PromotionDialog.PromotionInterface {
        override fun cancel() {
            // Index must be within displayPopup.arrayType, since get(index) throws otherwise. Type
            // "N" marks popupCloseClicked; every other type marks emPopupCloseClicked.
            if ("N" == AppConfig.intro.displayPopup.arrayType.get(index)) {
                AppPreferences.getInstance().popupCloseClicked = true
            } else {
                AppPreferences.getInstance().emPopupCloseClicked = true
            }
            // Popups are chained: each dismissal shows the next index. After the last one, the
            // on-air text request is enabled and sent for the current web fragment, if there is
            // one.
            if (index + 1 < AppConfig.intro.displayPopup.arrayType.size) {
                activity.showPromotionPopup(index + 1)
            } else {
                activity.bottomBar.setIsRequestOnAirText(true)
                val fragment = activity.getCurrentWebFragment()
                if (fragment != null) {
                    activity.bottomBar.requestOnAirText(fragment)
                }
            }
        }

        override fun close(todayOnly: Boolean) {
            if ("N" == AppConfig.intro.displayPopup.arrayType.get(index)) {
                AppPreferences.getInstance().popupCloseClicked = true
                // "Today only" stores the close time in the preference for this popup's type, N or
                // E, so the two types are tracked apart.
                if (todayOnly) {
                    AppPreferences.getInstance().popupStoreDateN = System.currentTimeMillis()
                }
            } else {
                AppPreferences.getInstance().emPopupCloseClicked = true
                if (todayOnly) {
                    AppPreferences.getInstance().popupStoreDateE = System.currentTimeMillis()
                }
            }
            if (index + 1 < AppConfig.intro.displayPopup.arrayType.size) {
                activity.showPromotionPopup(index + 1)
            } else {
                activity.bottomBar.setIsRequestOnAirText(true)
                val fragment = activity.getCurrentWebFragment()
                if (fragment != null) {
                    activity.bottomBar.requestOnAirText(fragment)
                }
            }
        }

        override fun moveList(url: String) {
            if ("N" == AppConfig.intro.displayPopup.arrayType.get(index)) {
                AppPreferences.getInstance().popupCloseClicked = true
            } else {
                AppPreferences.getInstance().emPopupCloseClicked = true
            }
            if (url.length > 0 && url.startsWith("kshop://")) {
                DeepLinkHandler().handleUrl(activity, null, Uri.parse(url))
            } else {
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("kshop://goWeb?type=sub1&url=" + url)
                    )
                )
            }
        }

        override fun start() {}
    }

    /**
     * Sends a GA event once the user's marketing push has been turned off.
     */
    object MktPushOffTracker : (Boolean) -> Unit {
        override fun invoke(updateState: Boolean) {
            if (!updateState) {
                // This fires only on a transition: the last known user state was on and the
                // current setting is off. Clearing the last state stops a repeated call from
                // sending the GA event again.
                if (AppPreferences.getInstance().isUserLastMktPushEnable &&
                    !AppPreferences.getInstance().isMktPushEnable
                ) {
                    AppPreferences.getInstance().isUserLastMktPushEnable = false
                    AnalyticsHelper.sendGAEvent(
                        GaEvent.GaEventParams(
                            category = GaCategory.PUSH_NOTIFICATION, label = GaEventLabel.OFF
                        )
                    )
                }
            }
        }
    }

    private class AuthUpdates {
        var autoLogin: Boolean = false

        constructor(autoLogin: Boolean) {
            this.autoLogin = autoLogin
        }

        val authUpdateCallback: retrofit2.Callback<AuthResponse>
            get() = object : retrofit2.Callback<AuthResponse> {
                override fun onResponse(
                    call: Call<AuthResponse>,
                    response: Response<AuthResponse>
                ) {
                    val responseBody = response.body()
                    val jsonResult: String
                    // The result sent to observers is "200" on success, the server resultCode when
                    // HTTP is 200 but resultCode differs, and the HTTP code (e.g. "404") when the
                    // status isn't 200 or the body is null.
                    if (response.code() == 200 && responseBody != null) {
                        if ("200" == responseBody.resultCode) {

                            // This inverts the stored auto-login preference rather than setting it
                            // to true, so the same response applied twice restores the old value.
                            if (autoLogin) {
                                val isAutoLogin = !AppPreferences.getInstance().isAutoLoginEnable
                                AppPreferences.getInstance().isAutoLoginEnable = isAutoLogin
                            }

                            val cookieData = CookieData()
                            Logger.i("UpdateAuth : " + responseBody.data)
                            // When resultCode is "200", data must be non-null, because the !!
                            // throws otherwise.
                            cookieData.nkat = responseBody.data!!.nkat
                            cookieData.nkrt = responseBody.data!!.nkrt

                            AppPreferences.getInstance().cookieData = cookieData
                            jsonResult = "200"
                        } else {
                            jsonResult = responseBody.resultCode
                        }
                    } else {
                        Logger.e(" HomeActivity updateAuth fail :  $responseBody ")
                        jsonResult = response.code().toString()
                    }

                    val updateData: MutableMap<String, String> =
                        LinkedHashMap()
                    updateData["name"] = "UPDATE_AUTH"
                    updateData["result"] = jsonResult

                    AuthObservable.getInstance().updateValue(updateData)
                }

                override fun onFailure(
                    call: Call<AuthResponse>,
                    t: Throwable
                ) {
                    Logger.e("onFailure updateAuth")

                    val updateData: MutableMap<String, String> =
                        LinkedHashMap()
                    updateData["name"] = "UPDATE_AUTH"
                    // Transport failures are reported as "500", the same as a server error status.
                    updateData["result"] = "500"

                    AuthObservable.getInstance().updateValue(updateData)
                }
            }
    }

    /**
     * The non-draggable behavior implementation.
     */
    class NonDraggableBehavior : AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
            // Returning false stops the user from dragging the app bar by touching it directly.
            return false
        }
    }

    private class AlertFlow {
        /**
         * Handles the result of the marketing consent request.
         */
        private class AlertResultHandler(
            private val activity: HomeActivity,
            private val popupShown: Boolean
        ) : (Boolean) -> Unit {
            override fun invoke(disabled: Boolean) {
                if (disabled) {
                    val dateLong: Long = System.currentTimeMillis()
                    val dsc: String = activity.getString(
                        R.string.prometino_ok_popup,
                        dateLong.toDateFormat()
                    )
                    // Stores the same timestamp that is formatted into the alert text.
                    AppPreferences.getInstance().popupStoreDateInduce = dateLong
                    showSingleAlert(
                        activity,
                        "샘플몰",
                        dsc,
                        "혜택받으러 가기",
                        "확인",
                        PushPopupActionHandler(popupShown, activity)
                    )
                } else {
                    // popupShown stops the promotion popups from being shown a second time.
                    if (!popupShown) {
                        activity.showPopupOrOnAir()
                    }
                    // This relies on the companion context having been assigned before this runs,
                    // because a lateinit read throws before that.
                    Toast.makeText(
                        HomeActivity.context,
                        R.string.popup_prometion_enable,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }

        /**
         * Opens the first push popup link, or continues with the popups.
         */
        private class PushPopupActionHandler(
            private val popupShown: Boolean,
            private val activity: HomeActivity
        ) : (AlertAction) -> Unit {
            override fun invoke(action: AlertAction) {
                if (action is AlertAction.Positive) {
                    // Only the first push popup's link is used. A null list, an empty list or a
                    // null link does nothing.
                    val pushPopup = AppConfig.intro.pushPopup
                    if (pushPopup != null) {
                        val popup = pushPopup.firstOrNull()
                        if (popup != null) {
                            val btnLinkUrl = popup.btnLinkUrl
                            if (btnLinkUrl != null) {
                                activity.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("kshop://goWeb?type=sub1&url=" + btnLinkUrl)
                                    )
                                )
                            }
                        }
                    }
                } else if (action is AlertAction.Negative && !popupShown) {
                    activity.showPopupOrOnAir()
                }
            }
        }
    }

    class Handlers {
        private class WebViewActionHandler(
            private val activity: HomeActivity
                                          ) : (WebViewFragment.Action) -> Unit {
            override fun invoke(action: WebViewFragment.Action) {
                if (action is WebViewFragment.Action.ToolbarVisibleAction) {
                    activity.bottomBar!!.setShow((action as WebViewFragment.Action.ToolbarVisibleAction).isVisible)
                } else if (action is WebViewFragment.Action.TopbarVisibleAction) {
                    val appBarLayoutParams: ViewGroup.LayoutParams =
                        activity.binding.topBar.getLayoutParams()
                    val appBarParams: AppBarLayout.LayoutParams? =
                        if (appBarLayoutParams is AppBarLayout.LayoutParams) appBarLayoutParams as AppBarLayout.LayoutParams else null
                    val topBarVisibleAction: WebViewFragment.Action.TopbarVisibleAction =
                        (action as WebViewFragment.Action.TopbarVisibleAction)
                    if (topBarVisibleAction.isVisible) {
                        if (appBarParams != null) {
                            // When visible, the bar scrolls away, re-enters on any downward scroll
                            // and snaps fully open or closed.
                            appBarParams.setScrollFlags(
                                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or
                                    AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                            )
                        }
                        activity.binding.topBar.setVisibility(View.VISIBLE)
                    } else {
                        if (appBarParams != null) {
                            // When hidden, scrolling is turned off before the bar is removed from
                            // layout with GONE.
                            appBarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL)
                        }
                        activity.binding.topBar.setVisibility(View.GONE)
                    }
                } else if (action is WebViewFragment.Action.AppBarOffsetAction) {
                    val offsetAction: WebViewFragment.Action.AppBarOffsetAction =
                        (action as WebViewFragment.Action.AppBarOffsetAction)
                    activity.binding.appBarLayout.addOnOffsetChangedListener(offsetAction.listener)
                } else if (action is WebViewFragment.Action.ReadyAction) {
                    // Once a web fragment reports ready, the on-air text is requested for
                    // whichever fragment is current.
                    val fragment = activity.getCurrentWebFragment()
                    if (fragment != null) {
                        activity.bottomBar.requestOnAirText(fragment)
                    }
                }
            }
        }

        /**
         * Shows or hides the loading view when the index matches.
         */
        class LoadingVisibilityHandler(
            private val index: Int,
            private val activity: HomeActivity
        ) : (Int, Boolean) -> Unit {
            override fun invoke(diffIndex: Int, diffCombined: Boolean) {
                // Both branches behave the same: only the handler whose index equals diffIndex
                // passes diffCombined to the loading view.
                if (diffCombined) {
                    if (diffIndex == index) {
                        activity.binding.loadingView.show(diffCombined)
                    }
                } else {
                    if (diffIndex == index) {
                        activity.binding.loadingView.show(diffCombined)
                    }
                }
            }
        }
    }

    class TouchConsumer : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // Returning true consumes every touch event, so views beneath never receive them.
            return true
        }
    }
}

/*
 * Presents the push message list inside a PopupDialog shown from this activity, and hands a chosen
 * link back to the caller as the activity result. onCreate checks five views of the push_list
 * layout in turn and throws a NullPointerException naming the first absent one. It then builds the
 * dialog, its listeners and the list adapter, and shows the loading view. Message data is
 * requested from the Insider message center, and the view model's pendingLiveData is observed
 * through a PushListUpdater built on the binding. returnLinkAndDismiss turns a blank or relative
 * URL into a full link under AppConfig.baseUrl, stores it in the result Intent together with the
 * go-home flag, and dismisses the dialog, so it can only work after onCreate has assigned dialog.
 */
package com.eltarix.kshop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.biometric.e
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.hybrid.WindowStyler
import app.network.ValueHandler
import app.notice.PushListAdapter
import app.ui.handlers.BaseAppActivity
import app.ui.handlers.BottomSheetShowListener
import app.ui.handlers.DialogDismissClickListener
import app.ui.handlers.DialogDismissListener
import app.ui.handlers.LiveDataObserverAdapter
import app.ui.handlers.PushListUpdater
import app.ui.handlers.Transition
import com.useinsider.insider.Insider
import config.AppConfig
import io.sentry.util.k_2
import loading.LoadingBinding
import app.dialog.PopupDialog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PushListActivity : BaseAppActivity() {

    /**
     * Assigned in onCreate just before the dialog is shown; returnLinkAndDismiss dismisses through
     * this field.
     */
    lateinit var dialog: PopupDialog
    lateinit var systemBarController: WindowStyler

    fun returnLinkAndDismiss(url: String, goHome: Boolean) {
        val resultIntent = Intent()
        resultIntent.putExtra("extra_landing_go_home", goHome)
        var link: String
        // With baseUrl B: a blank url gives B, "/event/1" gives B + "/event/1", "event/1" also
        // gives B + "/event/1", and any URL that URLUtil.isNetworkUrl accepts (http or https) is
        // kept unchanged.
        if (url.isBlank()) {
            link = AppConfig.baseUrl
        } else if (!URLUtil.isNetworkUrl(url)) {
            // The slash check adds a "/" only when the relative path lacks one, so the path always
            // joins baseUrl through exactly the slash it was given or one added here.
            link = if (url.startsWith("/")) {
                AppConfig.baseUrl + url
            } else {
                AppConfig.baseUrl + "/" + url
            }
        } else {
            link = url
        }
        resultIntent.putExtra("extra_link", link)
        // The result is recorded before the dialog is dismissed; setResult only stores it until
        // this activity finishes.
        setResult(Activity.RESULT_OK, resultIntent)
        dialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If restartToIntroIfRestored reports true, the dialog, styling and data request are all
        // skipped.
        if (restartToIntroIfRestored(savedInstanceState)) {
            return
        }
        applyTransition(Transition.NONE)
        val window = this.window
        window.setGravity(80)
        val view = layoutInflater.inflate(R.layout.push_list, null, false)
        // missingId is moved forward before each lookup, so the exception names the first view
        // that was not found.
        var missingId = R.id.close_button
        val closeButton = ViewBindings.findChildViewById<ImageView>(view, R.id.close_button)
        if (closeButton != null) {
            missingId = R.id.empty_view
            val container = ViewBindings.findChildViewById<LinearLayout>(view, R.id.empty_view)
            if (container != null) {
                missingId = R.id.list
                val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.list)
                if (recyclerView != null) {
                    missingId = R.id.loading
                    val loadingView = ViewBindings.findChildViewById<View>(view, R.id.loading)
                    if (loadingView != null) {
                        val loading = LoadingBinding.bind(loadingView)
                        if (ViewBindings.findChildViewById<RelativeLayout>(view, R.id.text_title) != null) {
                            val root = view as RelativeLayout
                            val binding = e(root, closeButton, container, recyclerView, loading)
                            // The layout is shown inside a PopupDialog; this activity never calls
                            // setContentView on itself.
                            val dialog = PopupDialog(this)
                            dialog.setContentView(root)
                            systemBarController = WindowStyler(this, root)
                            systemBarController.apply()

                            ViewCompat.setOnApplyWindowInsetsListener(root, ValueHandler(22))

                            dialog.setOnShowListener(BottomSheetShowListener(dialog, this, 0))
                            dialog.setOnDismissListener(DialogDismissListener(this, 1))
                            recyclerView.setLayoutManager(LinearLayoutManager(this))
                            recyclerView.setAdapter(PushListAdapter(this))
                            recyclerView.setVisibility(View.VISIBLE)
                            closeButton.setOnClickListener(DialogDismissClickListener(dialog, 0))
                            (loading.root as RelativeLayout).visibility = View.VISIBLE

                            // Stored before show, so returnLinkAndDismiss has a dialog to dismiss
                            // once the list is on screen.
                            this.dialog = dialog
                            dialog.show()
                            // The observer is tied to this activity's lifecycle, so LiveData
                            // delivers updates only while the activity is at least started and
                            // removes the observer when it is destroyed.
                            getViewModel().pendingLiveData.observe(this, LiveDataObserverAdapter(PushListUpdater(binding)))

                            val viewModel = getViewModel()
                            val insider = Insider.Instance
                            // The start of the message window is parsed from a fixed yyyyMMdd
                            // string in the device locale; if parsing throws ParseException, null
                            // is passed as the start date instead.
                            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                            val startDate = try {
                                dateFormat.parse("20250101")
                            } catch (e: ParseException) {
                                null // 파싱 실패 시 null을 반환
                            }
                            // Asks Insider's message center for up to 100 messages from the parsed
                            // start date to the current time, with a callback built around the
                            // view model.
                            insider.getMessageCenterData(100, startDate, Date(), k_2(1, viewModel))
                            return
                        }
                        // text_title is checked inside the if condition, so its ID is recorded
                        // only after that check fails.
                        missingId = R.id.text_title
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
        // Reapplies the window styling whenever the activity comes back to the foreground.
        systemBarController.apply()
    }
}

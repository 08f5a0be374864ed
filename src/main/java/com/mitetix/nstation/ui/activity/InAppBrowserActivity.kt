/*
 * Shows a campaign landing page in a WebView and holds the user there until a reward countdown
 * runs out. onCreate reads the AdCampaign, URL and sub parameter from the intent, wires the back
 * and close buttons, and attaches the scroll listener only for campaigns whose imageUrl is
 * "scroll". The countdown lives in secondsLeft, handler and countdownRunnable.
 * showCountdownOverlay creates these together with a floating notice. updateTimerText (also called
 * from onPause in "time" mode), onScrollStopped and onDestroy cancel pending ticks, and onResume
 * reposts them in "time" mode. handleBackPress first walks back through the page history, then
 * leaves only when secondsLeft is zero (or below zero in scroll mode), and shows the timer popup
 * otherwise.
 */
package com.mitetix.nstation.ui.activity

import androidx.core.view.ViewCompat
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.D_2
import app.CountdownRunnable
import app.ad.AdCampaign
import app.campaign.CampaignPresenter
import app.campaign.NStationUtils
import app.ui.handlers.DialogButtonListener
import io.sentry.W1_2
import kotlin.jvm.internal.Ref
import alert.AlertBuilder
import base.AppContext
import com.eltarix.kshop.R
import ui.listeners.BrowserWebViewClient
import ui.listeners.ChromeClient
import ui.listeners.InAppBrowserClickListener
import ui.listeners.InAppBrowserScrollListener
import ui.listeners.InAppBrowserTask
import view.LayoutListener
import java.util.Timer

@SuppressLint("SetJavaScriptEnabled")
class InAppBrowserActivity : AppContext() {

    lateinit var webView: WebView

    /**
     * Page address from the "lurl" extra; onCreate passes it to loadUrl with !!, so the extra must
     * be present.
     */
    var url: String? = null

    var subParam: String? = null

    /**
     * Filled from the parcelable extra in onCreate; its imageUrl selects the countdown mode
     * ("time" or "scroll") and its sortOrder gives the timeout in seconds.
     */
    var campaign: AdCampaign? = null

    var presenter: CampaignPresenter? = null

    lateinit var timerView: ProgressBar

    /**
     * Points at this instance once onCreate has run; showTimerPopup and showAlert inflate and
     * build with it, so they must not be called before that.
     */
    var activity: InAppBrowserActivity? = null

    var timer: Timer? = null

    var paused = false

    var popupWindow: PopupWindow? = null

    var shown = false

    var counter = 0

    var handler: Handler? = null

    var countdownRunnable: CountdownRunnable? = null

    /**
     * Countdown seconds still needed before the reward. handleBackPress treats 0 as finished,
     * showCountdownOverlay keeps a positive value instead of restarting, and the value is written
     * to and read back from the saved-state bundle.
     */
    var secondsLeft: Long = 0

    /**
     * Floating notice created by showCountdownOverlay; onDestroy detaches it from its parent and
     * clears the reference.
     */
    var overlayLayout: FrameLayout? = null

    var overlayText: TextView? = null

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the activity.
     */
    val uiHandler = Handler()

    val task = InAppBrowserTask(this, 0)

    /**
     * Campaign sortOrder converted to milliseconds in onCreate.
     */
    var timeoutMillis = 0

    var urlOverridden = false

    var lastScrollY = 0

    var scheduled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.in_app_browser_activity)
        val rootView = window.decorView.findViewById<View>(android.R.id.content)
        ViewCompat.setOnApplyWindowInsetsListener(rootView, W1_2(27))
        // Asks for insets to be dispatched right away so the listener registered above runs for
        // the current window.
        ViewCompat.requestApplyInsets(rootView)
        val title = findViewById<TextView>(R.id.title)
        title.setText(R.string.nsdk_alert_in_app_close_title)

        onBackPressedDispatcher.addCallback(this, D_2(this, 3))
        activity = this

        val intent = getIntent()
        // API 34 and above use the typed getParcelableExtra; older versions use the untyped call
        // with a safe cast. The !! throws if the extra is missing or is not an AdCampaign, so the
        // activity cannot start without a campaign.
        campaign = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            intent.getParcelableExtra("INTENT_CAMP_PARCELABLE", AdCampaign::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>("INTENT_CAMP_PARCELABLE") as? AdCampaign
        })!! as AdCampaign

        // Creates the shared CampaignPresenter on first use, so later browser instances reuse the
        // same one.
        if (CampaignPresenter.instance == null) {
            CampaignPresenter.instance = CampaignPresenter()
        }
        presenter = CampaignPresenter.instance
        url = getIntent().getStringExtra("lurl")
        subParam = getIntent().getStringExtra("subParam")
        timer = Timer()

        findViewById<View>(R.id.iv_back).setOnClickListener(
            InAppBrowserClickListener(
                this, 0
            )
        )
        findViewById<View>(R.id.web_close).setOnClickListener(
            InAppBrowserClickListener(
                this, 1
            )
        )

        webView = findViewById<WebView>(R.id.mainWebView)
        timerView = findViewById<ProgressBar>(R.id.timer_bar)

        findViewById<TextView?>(R.id.timer_text)
        timerView.visibility = View.INVISIBLE

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true

        // The mode string goes into a mutable holder that the WebViewClient receives, and the
        // scroll check below reads the holder, not the campaign field.
        val getType = Ref.ObjectRef<String?>()
        getType.element = campaign!!.imageUrl
        webView.setWebViewClient(BrowserWebViewClient(this, getType))
        webView.setWebChromeClient(ChromeClient())

        webView.loadUrl(url!!)
        // The match is case-sensitive: only exactly "scroll" attaches the scroll listener.
        if (getType.element.equals("scroll", false)) {
            webView.setOnScrollChangeListener(InAppBrowserScrollListener(this))
        }
        // Example: sortOrder 30 gives timeoutMillis 30000.
        timeoutMillis = campaign!!.sortOrder * 1000
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        webView.restoreState(savedInstanceState)
        // If the key is absent, the current value is kept. A positive restored value is then kept
        // by showCountdownOverlay instead of being reset from the duration.
        secondsLeft = savedInstanceState.getLong("secondsLeft", secondsLeft)
        // Posted to the WebView's message queue, so it runs on the UI thread after this callback
        // returns.
        webView.post(InAppBrowserTask(this, 1))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView.saveState(outState)
        outState.putLong("secondsLeft", secondsLeft)
    }

    fun showTimerPopup() {
        val popupWindow = this.popupWindow
        // Stops popups from stacking: if a popup is still showing, it is left as it is.
        if (popupWindow != null && popupWindow.isShowing) {
            return
        }

        val popupView = View.inflate(activity, R.layout.timer_popup, null)

        val timerProgressBar = popupView.findViewById<ProgressBar>(R.id.timer_bar)
        val timerTextView = popupView.findViewById<TextView>(R.id.timer_inapp)
        // The popup's bar starts at the activity bar's current progress; it is set once and does
        // not follow later changes.
        timerProgressBar.progress = timerView.progress

        val closeBtn = popupView.findViewById<TextView>(R.id.popup_close)
        val retryBtn = popupView.findViewById<TextView>(R.id.popup_retry)

        timerTextView.setTextSize(
            0,
            TypedValue.applyDimension(1, 13f, this@InAppBrowserActivity.resources.displayMetrics)
        )

        timerTextView.setLineSpacing(0f, 1f)
        timerTextView.maxLines = 2
        timerTextView.isSingleLine = false
        timerTextView.textScaleX = 1f
        timerTextView.scaleX = 1f
        timerTextView.scaleY = 1f
        val popupTextView = timerTextView

        popupTextView.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(4, popupTextView))

        val popup = PopupWindow(popupView, -1, -1)
        // Kept in the field so the guard above can detect it and onDestroy can dismiss it.
        this.popupWindow = popup

        closeBtn.setOnClickListener(
            InAppBrowserClickListener(
                this, 2
            )
        )
        retryBtn.setOnClickListener(
            InAppBrowserClickListener(
                this, 3
            )
        )

        this.popupWindow!!.setBackgroundDrawable(null)
        this.popupWindow!!.showAtLocation(this.webView, 17, 0, 0)
    }

    fun showAlert(text: String?) {
        val listener = DialogButtonListener(3)
        // Depends on activity having been set in onCreate; the dialog has an empty title and a
        // single confirm button.
        val builder = AlertBuilder(activity!!)
            .setTitle("")
            .setMessage(text)
            .setPositiveButton(R.string.confirm, listener)

        builder.setIcon(android.R.drawable.ic_dialog_alert)

        builder.show()
    }

    fun handleBackPress() {
        // Page history is used up first, so the countdown rules apply only when the WebView has
        // nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            runOnUiThread(InAppBrowserTask(this, 2))
            // In scroll mode, any positive secondsLeft blocks leaving; zero or below finishes the
            // activity.
            if (campaign!!.imageUrl.equals("scroll", false)) {
                if (secondsLeft > 0) {
                    updateTimerText()
                    showTimerPopup()
                } else {
                    finish()
                }
            } else if (secondsLeft == 0L) {
                val fm = supportFragmentManager
                val count = fm.backStackEntryCount
                if (count > 0) {
                    supportFragmentManager.popBackStack()
                } else {
                    finish()
                }
            } else {
                // Reward condition not met yet: refresh the notice and show the timer popup
                updateTimerText()
                showTimerPopup()
            }
        }
    }

    /** Scrolling stopped: the countdown waits for the next scroll. */
    fun onScrollStopped() {
        // Does nothing when no countdown has started, because the runnable is still null.
        countdownRunnable?.let { handler?.removeCallbacks(it) }
    }

    fun updateTimerText() {
        // Cancels the pending tick before redrawing, so the countdown stays stopped until the
        // runnable is posted again (onResume does this in "time" mode). The !! is evaluated only
        // when handler is set, and showCountdownOverlay sets handler and runnable together.
        handler?.removeCallbacks(countdownRunnable!!)

        // With no overlay, the cancel above still happens but no text changes.
        val view = overlayText ?: return

        val timeText = "${secondsLeft}초"
        // The wording depends on the mode: in "time" mode the user is told to wait the remaining
        // seconds, in "scroll" mode to keep scrolling for them.
        val fullText = when (campaign!!.imageUrl) {
            "time" -> {
                "$timeText 더 기다리면\n리워드가 지급됩니다."
            }

            "scroll" -> {
                "$timeText 더 페이지를 스크롤해야\n리워드가 지급됩니다."
            }

            else -> ""
        }

        val spannable = SpannableString(fullText)
        // Example: secondsLeft 12 gives timeText "12초" at index 0, so the theme color covers
        // indices 0 to 3, which is just the number and its unit.
        val start = fullText.indexOf(timeText)
        val end = start + timeText.length

        spannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.nstation_sdk_color_theme)),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            StyleSpan(Typeface.NORMAL),
            0,
            fullText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        view.text = spannable
    }

    /**
     * Builds the first notice text for showCountdownOverlay, using the same highlighting as
     * updateTimerText but a single message, not chosen by mode, about browsing the page for the
     * given seconds.
     */
    fun buildTimerMessage(remainingSeconds: Long): SpannableString {
        val timeText = "${remainingSeconds}초"
        val fullText = "$timeText 동안 페이지 구경시\n리워드가 지급됩니다."
        val spannable = SpannableString(fullText)

        val start = fullText.indexOf(timeText)
        val end = start + timeText.length

        spannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.nstation_sdk_color_theme)),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            StyleSpan(Typeface.NORMAL),
            0,
            fullText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannable
    }

    override fun onDestroy() {
        // Cancels the timer, dismisses the popup and removes the pending countdown tick before
        // detaching the overlay, so no tick stays posted after destruction.
        timer?.cancel()
        popupWindow?.dismiss()
        handler?.removeCallbacks(countdownRunnable!!)

        overlayLayout?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            overlayLayout = null
        }

        // Marks this activity inactive in the shared state map keyed by class name; onResume sets
        // it back to true.
        NStationUtils.activityStates[InAppBrowserActivity::class.java.name] = false
        super.onDestroy()
    }

    override fun onPause() {
        // Only "time" mode pauses the countdown here, through updateTimerText cancelling the
        // pending tick.
        if (campaign!!.imageUrl.equals("time", false)) {
            updateTimerText()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        NStationUtils.activityStates[InAppBrowserActivity::class.java.name] = true
        if (campaign!!.imageUrl.equals("time", false)) {
            // Restarts the "time" countdown one second after the activity comes back, undoing the
            // cancel done in onPause; nothing is posted until showCountdownOverlay has created the
            // handler.
            handler?.postDelayed(countdownRunnable!!, 1000L)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // An intent with finish_sdk_activities set to true closes this screen; NStationActivity
        // reacts to the same extra.
        if (intent != null && intent.getBooleanExtra("finish_sdk_activities", false)) {
            finish()
        }
    }

    companion object {
        // Shows a floating notice below the status bar and starts the countdown runnable.
        fun showCountdownOverlay(activity: InAppBrowserActivity, duration: Long) {
            val root = activity.findViewById<ViewGroup>(android.R.id.content)
            // Any earlier overlay is removed first, so repeated calls leave only one notice on
            // screen.
            activity.overlayLayout?.let { root.removeView(it) }

            val frame = FrameLayout(activity).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.TOP
                    // The status bar height comes from the platform dimen resource and falls back
                    // to 0 when it is not found, so the notice always sits 100 px below that
                    // height.
                    val statusBarId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
                    val statusBarHeight = if (statusBarId > 0) activity.resources.getDimensionPixelSize(statusBarId) else 0
                    topMargin = statusBarHeight + 100
                    marginStart = 100
                    marginEnd = 100
                }
                setPadding(32, 24, 32, 24)
                isClickable = false
                isFocusable = false
                isFocusableInTouchMode = false
                background = GradientDrawable().apply {
                    cornerRadius = 40f
                    // Alpha 191 out of 255 makes the dark gray background about 75% opaque.
                    setColor(Color.argb(191, 50, 50, 50))
                }
                elevation = 6f
            }

            val textView = TextView(activity).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                gravity = Gravity.CENTER
                setLineSpacing(0f, 1.2f)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setTextColor(Color.WHITE)
            }
            activity.overlayText = textView

            frame.addView(textView)
            activity.overlayLayout = frame
            root.addView(frame)

            // A positive secondsLeft, such as one restored from saved state, is kept; otherwise
            // the duration is converted with integer division, so 15999 ms gives 15 seconds.
            val seconds = if (activity.secondsLeft > 0) {
                activity.secondsLeft
            } else {
                duration / 1000
            }
            activity.secondsLeft = seconds

            activity.overlayText?.text = activity.buildTimerMessage(seconds)
            // A new main-looper handler and runnable are created on every call, and the first tick
            // is posted one second later.
            activity.handler = Handler(Looper.getMainLooper())
            activity.countdownRunnable = CountdownRunnable(activity, root, 11, false)
            activity.handler?.postDelayed(activity.countdownRunnable!!, 1000L)
        }
    }
}

/*
 * Hosts the shop's main web view behind a splash overlay, and handles landing links, back presses
 * and the push opt-in prompt. onCreate takes the first intro splash entry and chooses one of three
 * paths. A video plays in ExoPlayer until it ends, fails or the activity stops. An image is shown
 * by Glide, with a timer started once it loads. With no splash entry, the splash is hidden at once
 * or after a delay. Every path ends in hideSplash(false), which sets
 * viewModel.onDismissSplashEvent to true; openLandingUrl reads that flag to decide whether a
 * new-window landing opens now or is held in pendingLandingUrl. The tutorial and
 * push-recommendation flags are kept in the PREF_NAME preferences.
 */
package com.eltarix.kshop

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.ui.handlers.BaseWebViewActivity
import app.ui.handlers.IntentObserver
import app.ui.handlers.MainActivityRunnable
import app.ui.handlers.NotificationPermissionLambda
import base.ScreenMode
import app.ui.handlers.SplashObserver
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import config.AppConfig
import databinding.ActivityMainBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.platform.PlatformBridge
import sheet.BottomDialog
import app.hybrid.WindowStyler
import app.notice.MainViewModel
import kotlin.math.roundToInt

class MainActivity : BaseWebViewActivity() {
    companion object {
        private const val PREF_NAME = "kshop"
        private const val PREF_IS_SHOWN_TUTORIAL = "pref_is_shown_tutorial"
        private const val PREF_IS_SHOWN_RECOMMEND_PUSH = "pref_is_shown_recommend_push"
        /**
         * Absolute form of this path is compared in onNewIntent to give this one landing a 300 ms
         * delay.
         */
        private const val LANDING_PAGE = "/custord/web/logout"
        private const val PAGE_ORDER_COMPLETE = "/custord/orderComplete"
        /**
         * Intent extras read only by parseLandingUrl; EXTRA_NEED_LANDING must be true for any of
         * the others to be read.
         */
        private const val EXTRA_NEED_LANDING = "extra_need_landing"
        private const val EXTRA_LANDING_GO_HOME = "extra_landing_go_home"
        private const val EXTRA_LANDING_TYPE_NEW_WINDOW = "extra_landing_type_new_window"
        private const val EXTRA_LINK = "extra_link"
    }

    private val viewModel by viewModels<MainViewModel>()
    private lateinit var backPressToast: Toast
    private var lastBackPressTime: Long = 0L
    private var player: ExoPlayer? = null
    /**
     * Set only on the video path in onCreate; onStop uses it to tear that splash down.
     */
    private var usingVideoSplash: Boolean = false
    val splashEnabled = true
    /**
     * How long an image splash stays up, counted from when Glide delivers the image rather than
     * from activity start.
     */
    val splashTimeoutMs = 5_000L
    var splashJob: Job? = null
    /**
     * Written by parseLandingUrl and read by openLandingUrl, so a landing must be parsed before it
     * is opened.
     */
    private var landingInNewWindow: Boolean = false
    /**
     * Holds a new-window landing that arrived before the splash was dismissed, with
     * hasPendingLanding marking it.
     */
    var pendingLandingUrl: String = ""
    var hasPendingLanding = false

    lateinit var binding: ActivityMainBinding
    lateinit var systemBarController: WindowStyler

    private val playerListener = object : Player.Listener {
        // A failed video does not leave the splash up: the player is freed and the splash hidden
        // immediately.
        override fun onPlayerError(error: PlaybackException) {
            PlatformBridge.logVerbose("Player Error: ${error.errorCodeName}")
            releasePlayer()
            hideSplash(false)
        }

        /**
         * Called when playback reaches its end.
         */
        override fun onPlaybackStateChanged(playbackState: Int) {
            // Every state change arrives here, but only STATE_ENDED acts; buffering and ready
            // states are ignored.
            if (playbackState == Player.STATE_ENDED) {
                PlatformBridge.logVerbose("Playback finished.")
                releasePlayer()
                hideSplash(false)
            }
        }
    }

    private val glideListener =
        object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean,
            ): Boolean {
                // Clears any pending timer first so a second hide cannot follow, then hides at
                // once.
                cancelSplashJob()
                hideSplash(false)
                // Returning false leaves the failure to Glide's normal handling of the target.
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean,
            ): Boolean {
                PlatformBridge.logVerbose()
                if (splashEnabled) {
                    PlatformBridge.logVerbose("splash delayed job started")
                    // The job clears splashJob before hiding, so a later cancelSplashJob does
                    // nothing; lifecycleScope cancels the delay if the activity is destroyed.
                    splashJob = lifecycleScope.launch {
                        delay(splashTimeoutMs)
                        splashJob = null
                        hideSplash(false)
                    }
                }
                return false
            }
        }

    // Relative paths are resolved against the base URL; blank paths fall back to the base URL.
    private fun String?.buildAbsoluteUrl(): String =
        when {
            // Examples: null or "  " gives BASE; an http or https URL is returned unchanged; "/a"
            // and "a" both give BASE + "/a".
            this == null || isBlank() -> AppConfig.BASE
            URLUtil.isNetworkUrl(this) -> this
            startsWith("/") -> AppConfig.BASE + this
            else -> AppConfig.BASE + "/" + this
        }

    private fun missingViewException(view: View, id: Int): NullPointerException =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

    override fun onNewIntent(intent: Intent?) {
        PlatformBridge.logVerbose()
        super.onNewIntent(intent)
        // Nothing happens unless the intent carries a usable landing; posting through the main
        // looper runs the load after the current message, even with a 0 ms delay.
        parseLandingUrl(intent)?.let {
            val landingUrlHost = LANDING_PAGE.buildAbsoluteUrl()
            val delay = if (it == landingUrlHost) 300L else 0L
            Handler(mainLooper).postDelayed(
                {
                    openLandingUrl(it)
                },
                delay,
            )
        }
    }

    fun parseLandingUrl(intent: Intent?): String? {
        var landingUrl: String? = null
        // landingInNewWindow is reset before any extra is read, so a new-window flag from an
        // earlier intent never carries over to this one.
        if (intent != null && intent.getBooleanExtra(EXTRA_NEED_LANDING, false)) {
            landingInNewWindow = false
            // A link starting with "javascript:", in any letter case, is dropped and treated as if
            // it were missing.
            val extraDestination: String? = intent.getStringExtra(EXTRA_LINK)
                ?.takeUnless { it.startsWith("javascript:", true) }
            PlatformBridge.logVerbose()
            // Go-home landings always open in the current window; a missing or blank link falls
            // back to BASE.
            if (intent.getBooleanExtra(EXTRA_LANDING_GO_HOME, false)) {
                PlatformBridge.logVerbose()
                landingUrl = if (extraDestination?.isNotBlank() == true) {
                    extraDestination.buildAbsoluteUrl()
                } else {
                    AppConfig.BASE
                }
            } else if (!extraDestination.isNullOrEmpty()) {
                landingUrl = if (extraDestination.isBlank()) {
                    AppConfig.BASE
                } else {
                    extraDestination.buildAbsoluteUrl()
                }
                landingInNewWindow = intent.getBooleanExtra(EXTRA_LANDING_TYPE_NEW_WINDOW, false)
            } else {
                PlatformBridge.logVerbose()
            }
        }
        PlatformBridge.logVerbose()
        return landingUrl
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here leaves binding uninitialised, which is why releasePlayer checks
        // ::binding.isInitialized before touching the player view.
        if (restartToIntroIfRestored(savedInstanceState)) {
            return
        }
        onKillIfNotTaskRoot(ScreenMode.NONE)
        App.instance.isAppExist = true
        val introSplash = App.instance.appGlobalData.introInfo?.data?.listSplashInfo?.getOrNull(0)
        // Video wins whenever videoUrl is non-empty. For example, videoUrl "" with imageUrl
        // "s.png" gives (false, "s.png"), while an empty chosen path gives null, meaning no
        // dynamic splash.
        val necessaryInfo: Pair<Boolean, String>? = introSplash?.let { info ->
            val isSplashVideoShown = !info.videoUrl.isNullOrEmpty()
            val dynamicSplashUrlPath = if (isSplashVideoShown) info.videoUrl else info.imageUrl
            dynamicSplashUrlPath?.takeIf { it.isNotEmpty() }?.let { Pair(isSplashVideoShown, it) }
        }
        binding = ActivityMainBinding.inflate(layoutInflater)
        if (necessaryInfo != null) {
            // The dynamic splash replaces the default one
            binding.layoutSplash.root.isVisible = false
        }
        setContentView(binding.root)
        systemBarController = WindowStyler(this, binding.root)
        // Bottom padding is requested from the base class insets handling only when a dynamic
        // splash is shown.
        val needPaddingBottom = necessaryInfo != null
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, windowInsets ->
            onApplyWindowInsetsListener(view, windowInsets, needPaddingBottom = needPaddingBottom)
        }
        // Consuming every long click keeps the web view's default long-press behaviour from
        // running.
        binding.webView.setOnLongClickListener { true }
        webView = binding.webView
        // The tutorial page loads only while the tutorial flag is unset and the intro data has a
        // non-empty tutorialUrl.
        if (!App.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(PREF_IS_SHOWN_TUTORIAL, false)) {
            App.instance.appGlobalData.introInfo?.data?.appInfo?.tutorialUrl?.takeIf { it.isNotEmpty() }?.let { url ->
                binding.tutorial.loadUrl(url.buildAbsoluteUrl())
            }
        }
        // Both observers are bound to this activity's lifecycle and attached before any splash
        // path can call hideSplash.
        viewModel.onIntentEvent.observe(this, IntentObserver(viewModel, this))
        viewModel.onDismissSplashEvent.observe(this, SplashObserver(viewModel, this))
        necessaryInfo?.let { necessaryInfo: Pair<Boolean, String> ->
            if (necessaryInfo.first) {
                usingVideoSplash = true
                // Playback is muted. play() only marks the player to start once prepared. The
                // listener is added before prepare(), so a load error still reaches
                // playerListener.
                val exoPlayer = ExoPlayer.Builder(this).build()
                binding.playerView.player = exoPlayer

                val videoUrl = necessaryInfo.second.buildAbsoluteUrl()
                exoPlayer.setMediaItem(MediaItem.fromUri(videoUrl))
                exoPlayer.play()
                exoPlayer.volume = 0f
                exoPlayer.addListener(playerListener)
                exoPlayer.prepare()
                player = exoPlayer
                binding.playerView.isVisible = true
            } else {
                val imageUrl = necessaryInfo.second.buildAbsoluteUrl()
                Glide
                    .with(this@MainActivity)
                    .load(imageUrl)
                    .listener(glideListener)
                    .into(binding.imageView)
            }
        } ?: run {
            // With no dynamic splash, the tutorial flag picks the timing: already set gives a 2.5
            // s delayed hide, unset hides at once.
            hideSplash(App.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(PREF_IS_SHOWN_TUTORIAL, false))
        }
        // Exit warning shown by reloadPage on the first back press at the root page.
        backPressToast =
            Toast.makeText(
                this,
                "'뒤로' 버튼을 한 번 더 누르시면 앱이 종료됩니다.",
                Toast.LENGTH_SHORT,
            )
        PlatformBridge.logVerbose()
        // The main page loads behind the splash on every path, so it can render while the splash
        // is still up.
        val primaryLanding = AppConfig.rootLandingUrl.buildAbsoluteUrl()
        binding.webView.loadUrl(primaryLanding)
    }

    fun loadMain() {
        // Loads only when the web view has no URL yet, so a page that is already open is not
        // reloaded.
        if (binding.webView.url == null) binding.webView.loadUrl(AppConfig.rootLandingUrl.buildAbsoluteUrl())
    }

    /** After the tutorial web view is torn down, the page's bridges act on the main one. */
    fun releaseWebView() {
        webView = binding.webView
    }

    fun getViewModel3(): MainViewModel {
        return viewModel
    }

    fun showRecommendPushIfNeeded() {
        // The flag is saved before anything is shown, so the prompt is offered once even if it is
        // dismissed or the app is killed.
        if (!App.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(PREF_IS_SHOWN_RECOMMEND_PUSH, false)) {
            App.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit {
                putBoolean(PREF_IS_SHOWN_RECOMMEND_PUSH, true)
            }
            // When notification permission is in use, the system request comes first and the
            // agreement dialog opens from its callback.
            if (AppConfig.useNotificationPermission) {
                requestNotificationPermission { showPushAgreementDialog() }
            } else {
                showPushAgreementDialog()
            }
        }
    }

    fun hideSplash(delay: Boolean) {
        // true defers the work by re-posting this method with false after 2500 ms.
        if (delay) {
            Handler(mainLooper).postDelayed({ hideSplash(false) }, 2500L) // Splash Time
        } else {
            // LiveData.setValue must run on the main thread. The value also tells openLandingUrl
            // that the splash is gone, and requestApplyInsets re-runs the insets listener for the
            // new layout.
            viewModel.onDismissSplashEvent.value = true
            binding.root.requestApplyInsets()
        }
    }

    fun showPushAgreementDialog() {
        // Showing a dialog on a finishing or destroyed activity would fail, so the prompt is
        // skipped.
        if (isFinishing || isDestroyed) return

        val dialogView = layoutInflater.inflate(R.layout.dialog_push_agreement, null, false)
        val btnAgree = dialogView.findViewById<TextView>(R.id.btn_agree)
            ?: throw missingViewException(dialogView, R.id.btn_agree)
        val btnClose = dialogView.findViewById<ImageView>(R.id.btn_close)
            ?: throw missingViewException(dialogView, R.id.btn_close)
        val btnDeny = dialogView.findViewById<TextView>(R.id.btn_deny)
            ?: throw missingViewException(dialogView, R.id.btn_deny)

        val dialog = BottomDialog(this)
        // The answers go through the notification-permission flow, which saves the opt-in.
        val agreeListener: () -> Unit = { NotificationPermissionLambda(this, 1).invoke(dialog) }
        val denyListener: () -> Unit = { NotificationPermissionLambda(this, 2).invoke(dialog) }
        // The layout root must be a LinearLayout, or this cast throws ClassCastException.
        dialog.setContentView(dialogView as LinearLayout)
        // Back, outside taps, Deny and Close all cancel and so share the deny path; Agree uses
        // dismiss, so the cancel listener never also sends a denial.
        dialog.setOnCancelListener { denyListener() }
        dialog.setOnShowListener {
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        btnAgree.setOnClickListener {
            dialog.dismiss()
            agreeListener()
        }
        btnDeny.setOnClickListener { dialog.cancel() }
        btnClose.setOnClickListener { dialog.cancel() }
        dialog.show()
    }

    override fun onUrlOpened(url: String) {
        // The event is sent only while an observer is active, meaning the activity is at least
        // started; otherwise it is dropped.
        if (viewModel.onIntentEvent.hasActiveObservers()) {
            viewModel.onIntentEvent.value = true
        }
    }

    override fun onPermissionResult(isGranted: Boolean) {
        // The tutorial flag stores the grant result, so a denial leaves it false and the tutorial
        // page loads again on the next launch.
        App.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit {
            putBoolean(PREF_IS_SHOWN_TUTORIAL, isGranted)
        }
        // hideSplash sets LiveData.value and touches views, both of which must happen on the main
        // thread. The tutorial's web view then gives way to the main one, and push is offered once.
        runOnUiThread {
            hideSplash(false)
            MainActivityRunnable(this, 1).run()
            showRecommendPushIfNeeded()
        }
    }

    fun cancelSplashJob() {
        PlatformBridge.logVerbose()
        // Does nothing when no timer is pending.
        splashJob?.cancel()
        splashJob = null
    }

    override fun reloadPage() {
        PlatformBridge.logVerbose()
        // Back press handling: ignored while the tutorial is visible, and nothing happens when the
        // main web view is hidden.
        if (binding.tutorial.isVisible) {
            return
        }
        if (binding.webView.isVisible) {
            if (binding.webView.canGoBack()) {
                // Before going back in history, the current URL is checked for the order-complete
                // page.
                binding.webView.url?.let { url: String ->
                    if (url.lowercase().contains(PAGE_ORDER_COMPLETE, true)) {
                        // Back navigation from the order-complete page is handled separately
                        openLink("")
                        return
                    }
                }
                binding.webView.goBack()
            } else {
                // Two-press exit with a 2000 ms window. lastBackPressTime starts at 0, so the
                // first press always shows the toast. A press at t=10000 followed by one at
                // t=11500 exits; a follow-up at t=12500 only shows the toast again.
                if (System.currentTimeMillis() > lastBackPressTime + 2000) {
                    lastBackPressTime = System.currentTimeMillis()
                    backPressToast.show()
                } else {
                    // When close-popup info exists, the popup replaces the immediate finish; its
                    // image is force-unwrapped, so a null image throws.
                    val popup = App.instance.appGlobalData.getClosePopupInfo()
                    popup?.let {
                        backPressToast.cancel()
                        showClosePopup(
                            image = it.image!!,
                            benefitListener = { it.link?.let { link -> openLink(link) } },
                            closeListener = { finish() },
                        )
                        return
                    }
                    finish()
                }
            }
        }
    }

    private fun showClosePopup(
        image: String,
        benefitListener: () -> Unit,
        closeListener: () -> Unit,
    ) {
        if (isFinishing || isDestroyed) return

        // Usable window size with system bars and display cutout removed, clamped at 0. Before API
        // 30 it falls back to the display size, minus the root insets when they are available.
        val (windowWidth, windowHeight) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).currentWindowMetrics
            val bounds = windowMetrics.bounds
            val insets = windowMetrics.windowInsets
                .getInsets(WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout())
            Pair(
                (bounds.width() - insets.left - insets.right).coerceAtLeast(0),
                (bounds.height() - insets.top - insets.bottom).coerceAtLeast(0),
            )
        } else {
            val point = Point()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getSize(point)
            val insets = window?.decorView?.let { ViewCompat.getRootWindowInsets(it) }
                ?.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
            if (insets != null) {
                Pair(
                    (point.x - insets.left - insets.right).coerceAtLeast(0),
                    (point.y - insets.top - insets.bottom).coerceAtLeast(0),
                )
            } else {
                Pair(point.x, point.y)
            }
        }

        // 295dp wide on a 360dp screen, limited to the window and kept at the image's aspect ratio
        val systemMetrics = Resources.getSystem().displayMetrics
        // Evaluated left to right in floats. At density 3 and width 1080: 1080 × 885 / 1080 = 885
        // px, which is 295/360 of the screen width.
        val scaledWidth = (systemMetrics.widthPixels.toFloat() * (295.0f * systemMetrics.density).toInt() /
            (systemMetrics.density * 360.0f).toInt()).toInt()
        // The width is capped at 86% of the window, and the height at 92% of the window minus
        // 48dp.
        val maxWidth = (windowWidth * 0.86f).toInt()
        val maxHeight = ((windowHeight * 0.92f).toInt() -
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics).roundToInt())
            .coerceAtLeast(0)
        var popupWidth = minOf(scaledWidth, maxWidth)
        // The width times 1.3423729 gives the popup height. With width 885 and maxHeight 1000, 885
        // × 1.3423729 is about 1188, which is over the cap, so the width becomes 1000 / 1.3423729
        // = 744.
        if ((popupWidth * 1.3423729f).toInt() > maxHeight) {
            popupWidth = (maxHeight / 1.3423729f).toInt()
        }

        val popupView = layoutInflater.inflate(R.layout.dialog_close_popup, null, false)
        val btnBenefit = popupView.findViewById<TextView>(R.id.btn_benefit)
            ?: throw missingViewException(popupView, R.id.btn_benefit)
        popupView.findViewById<LinearLayout>(R.id.layout_buttons)
            ?: throw missingViewException(popupView, R.id.layout_buttons)
        val btnClose = popupView.findViewById<TextView>(R.id.btn_close)
            ?: throw missingViewException(popupView, R.id.btn_close)
        val ivPopup = popupView.findViewById<ImageView>(R.id.iv_popup)
            ?: throw missingViewException(popupView, R.id.iv_popup)
        val card = popupView as CardView

        // The view was inflated without a parent, so it may have no layout params; new ones are
        // created with the computed width.
        val cardParams = card.layoutParams ?: ViewGroup.LayoutParams(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        cardParams.width = popupWidth
        card.layoutParams = cardParams
        val imageParams = ivPopup.layoutParams as ConstraintLayout.LayoutParams
        imageParams.width = popupWidth
        // Height 0 in a ConstraintLayout means match-constraint, so the image height comes from
        // the layout's constraints.
        imageParams.height = 0
        ivPopup.layoutParams = imageParams
        ivPopup.scaleType = ImageView.ScaleType.CENTER_CROP

        val dialog = AlertDialog.Builder(this, R.style.PopupDialogTheme)
            .setView(card)
            .setCancelable(false)
            .create()
        dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setGravity(Gravity.CENTER)
        }
        ivPopup.setOnClickListener {
            dialog.dismiss()
            benefitListener()
        }
        btnBenefit.setOnClickListener {
            dialog.dismiss()
            benefitListener()
        }
        btnClose.setOnClickListener {
            dialog.dismiss()
            closeListener()
        }
        // Glide.with(ivPopup) ties the request to that view, so it ends with the popup's
        // lifecycle.
        Glide.with(ivPopup).load(image.buildAbsoluteUrl()).into(ivPopup)
        dialog.show()
    }

    fun openLandingUrl(url: String) {
        // A new-window landing opens through openLink2 only after the splash is dismissed; before
        // that it is stored for later. A same-window landing always loads straight into the main
        // web view.
        if (landingInNewWindow) {
            if (viewModel.onDismissSplashEvent.value == true) {
                hasPendingLanding = false
                openLink2(url)
            } else {
                hasPendingLanding = true
                pendingLandingUrl = url
            }
        } else {
            binding.webView.loadUrl(url)
        }
    }

    override fun onStop() {
        super.onStop()
        // A video splash is never resumed: stopping the activity frees the player and hides the
        // splash, so the splash is not left up without a player.
        if (usingVideoSplash) {
            releasePlayer()
            hideSplash(false)
        }
    }

    fun releasePlayer() {
        player?.release()
        player = null
        // binding may never be set when onCreate returned early, and onDestroy still calls this
        // method.
        if (::binding.isInitialized) {
            binding.playerView.player = null
        }
    }

    override fun onDestroy() {
        // The global app state is marked absent and cleared before the player is freed and the
        // superclass tears down.
        App.instance.isAppExist = false
        App.instance.appGlobalData.clear()
        releasePlayer()
        super.onDestroy()
    }
}

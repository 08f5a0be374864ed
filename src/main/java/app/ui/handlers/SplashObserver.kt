package app.ui.handlers

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.media3.ui.PlayerView
import app.notice.MainViewModel
import com.eltarix.kshop.App
import com.eltarix.kshop.MainActivity
import com.eltarix.kshop.webview.MyWebView

/**
 * Runs once, when the splash dismiss event turns true: it detaches itself, shows either the
 * first-run tutorial or the main web view, and hides the splash views. The pref_is_shown_tutorial
 * flag decides which screen appears. Any pending landing URL is opened only after these view
 * changes.
 */
class SplashObserver(
    private val viewModel: MainViewModel,
    private val activity: MainActivity
) : Observer<Boolean> {

    override fun onChanged(t: Boolean): Unit = with(viewModel.onDismissSplashEvent) {
        // Only a true value acts; the observer is removed first, so later emissions do not reach
        // it.
        if (value == true) {
            removeObserver(this@SplashObserver)

            // 인트로 표시 결정
            val pref = App.instance.getSharedPreferences("kshop", Context.MODE_PRIVATE)
            val isShownTutorial = pref.getBoolean("pref_is_shown_tutorial", false)
            if (!isShownTutorial) {
                (activity.binding.tutorial as MyWebView).visibility = View.VISIBLE
                val url = App.instance.appGlobalData.introInfo?.data?.appInfo?.tutorialUrl
                if (url.isNullOrEmpty()) {
                    // With no tutorial URL, onPermissionResult(false) is called at once; a URL
                    // that is present is not loaded here.
                    activity.onPermissionResult(false)
                }
            } else {
                (activity.binding.webView as MyWebView).visibility = View.VISIBLE
                activity.loadMain()
            }

            // 공통 로딩/스플래시 숨김
            (activity.binding.layoutSplash.root as ConstraintLayout).visibility = View.GONE
            if ((activity.binding.imageView as ImageView).visibility == View.VISIBLE) {
                (activity.binding.imageView as ImageView).visibility = View.GONE
            }
            // When the video splash was showing, an opaque overlay fades to transparent over 600
            // ms and is then set GONE, so it drops out of layout.
            if ((activity.binding.playerView as PlayerView).visibility == View.VISIBLE) {
                (activity.binding.playerView as PlayerView).visibility = View.GONE
                (activity.binding.splashOverlay as View).apply {
                    alpha = 1f
                    visibility = View.VISIBLE
                    animate().alpha(0f).setDuration(600)
                        .withEndAction {
                            visibility = View.GONE
                        }
                        .start()
                }
            }

            // 대기 중이던 랜딩 URL 열기
            if (activity.hasPendingLanding) {
                activity.openLandingUrl(activity.pendingLandingUrl)
            }
        }
    }
}

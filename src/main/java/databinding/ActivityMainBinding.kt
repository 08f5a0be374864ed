/*
 * Gives the main screen typed access to its views. inflate builds activity_main once and finds the
 * web views, the image, the player and the splash overlay by id under its root. It wraps the
 * splash layout in a nested binding that holds only that layout's root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.ui.PlayerView
import com.eltarix.kshop.R
import com.eltarix.kshop.webview.MyWebView

/** The binding of activity_main, as the view binding plugin generates it. */
class ActivityMainBinding(
    val root: FrameLayout,
    val webView: MyWebView,
    val tutorial: MyWebView,
    val layoutSplash: LayoutSplashBinding,
    val imageView: ImageView,
    val playerView: PlayerView,
    val splashOverlay: View,
) {
    /**
     * Only the splash layout's root is bound; its children stay unbound.
     */
    class LayoutSplashBinding(val root: ConstraintLayout)

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            // The root is inflated with no parent, so its layout_ attributes give no layout params
            // until it is added somewhere. The cast throws if the layout's root is not a
            // FrameLayout.
            val root = inflater.inflate(R.layout.activity_main, null, false) as FrameLayout
            return ActivityMainBinding(
                root,
                root.findViewById(R.id.web_view),
                root.findViewById(R.id.tutorial),
                LayoutSplashBinding(root.findViewById(R.id.layout_splash)),
                root.findViewById(R.id.image_view),
                root.findViewById(R.id.player_view),
                root.findViewById(R.id.splash_overlay),
            )
        }
    }
}

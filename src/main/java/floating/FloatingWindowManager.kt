package floating

import android.app.Activity
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.media3.ui.PlayerView
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.mobilelive.MobileLivePrepareActivity
import common.ForegroundPlayer
import java.lang.ref.WeakReference

/**
 * The floating window of the live player: a small window over every screen that shows the player
 * of ForegroundPlayer once the live screen is minimized. A tap opens the live screen again (at the
 * same broadcast, with the watch time), its close button ends the live. It is hidden while the app
 * is in the background.
 */
class FloatingWindowManager {
    private var activity: WeakReference<Activity>? = null
    private var window: View? = null

    /** The broadcast the window would show: the one ForegroundPlayer plays. */
    val broadcastInfo get() = ForegroundPlayer.getInstance().broadcastInfo

    fun initContext(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    /** The live screen ([activity]) is where the window comes from. */
    fun initFloting(activity: Activity) = initContext(activity)

    fun show(watchTime: Int, isDirect: Boolean) {
        val context = activity?.get()?.applicationContext ?: return
        val info = broadcastInfo ?: return
        hide()
        val view = LayoutInflater.from(context).inflate(R.layout.floating_window, null)
        view.findViewById<PlayerView>(R.id.floating_player).apply {
            useController = false
            player = ForegroundPlayer.getInstance().player
            setOnClickListener {
                context.startActivity(MobileLivePrepareActivity.new(context, info.brdSchdId, isDirect, watchTime))
            }
        }
        view.findViewById<View>(R.id.floating_close).setOnClickListener { finishPlayer() }
        val size = context.resources.displayMetrics.density
        val params = WindowManager.LayoutParams(
            (160 * size).toInt(), (284 * size).toInt(),
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT,
        ).apply { gravity = Gravity.BOTTOM or Gravity.END }
        context.getSystemService(WindowManager::class.java).addView(view, params)
        window = view
        isShowing = true
    }

    fun hide() {
        window?.let { it.context.getSystemService(WindowManager::class.java).removeView(it) }
        window = null
        isShowing = false
    }

    /** Gives the window back the player, as when it shows again. */
    fun initPlayer() {
        window?.findViewById<PlayerView>(R.id.floating_player)?.player = ForegroundPlayer.getInstance().player
    }

    /** Closes the window and ends the live. */
    fun finishPlayer() {
        finish()
        ForegroundPlayer.getInstance().finishPlayer()
    }

    /** Closes the window; the live screen goes on with the player. */
    fun finish() {
        hide()
        isBackground = false
    }

    companion object {
        var isShowing = false
        var isBackground = false
        /** Whether the live screen stays under the screens opened from it. */
        var isLiveInBackStack = false
        @JvmField
        val instance = FloatingWindowManager()

        fun getInstance() = instance
    }
}

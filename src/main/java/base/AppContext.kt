package base

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat

/**
 * The app's base activity: task-root check, system-bar insets, the notification permission.
 */
open class AppContext : AppCompatActivity() {
    private var onNotificationPermission: (() -> Unit)? = null
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            onNotificationPermission?.invoke()
            onNotificationPermission = null
        }

    /**
     * A launcher start of an app whose task already runs closes this copy, so the running task
     * comes back as it was.
     */
    fun onKillIfNotTaskRoot(mode: ScreenMode) {
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action == Intent.ACTION_MAIN) {
            finish()
        }
    }

    /** Pads the view by the system bars; the bottom one only when asked. */
    fun onApplyWindowInsetsListener(view: View, insets: WindowInsetsCompat, needPaddingBottom: Boolean): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(bars.left, bars.top, bars.right, if (needPaddingBottom) bars.bottom else 0)
        return insets
    }

    /** Asks for the notification permission where the system has one, then runs [onDone]. */
    fun requestNotificationPermission(onDone: () -> Unit) {
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            onNotificationPermission = onDone
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            onDone()
        }
    }
}

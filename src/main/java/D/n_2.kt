package D

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/** The app's notification manager: [a] answers whether notifications are enabled. */
class n_2(context: Context) {
    @JvmField
    val a: NotificationManagerCompat = NotificationManagerCompat.from(context)
}

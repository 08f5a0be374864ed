/*
 * Gives access to the notification manager, through the compat wrapper, for a context.
 */
package notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat

class NotificationHelper(context: Context) {
    val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)
}

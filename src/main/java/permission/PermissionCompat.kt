/*
 * Returns PERMISSION_GRANTED or PERMISSION_DENIED for one permission in the given context.
 */
package permission

import android.content.Context
import androidx.core.content.ContextCompat

object PermissionCompat {
    fun check(context: Context, permission: String): Int = ContextCompat.checkSelfPermission(context, permission)
}

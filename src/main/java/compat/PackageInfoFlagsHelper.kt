/*
 * Builds API 33 package-info flags that request signing certificate information.
 */
package compat

import android.content.pm.PackageManager

object PackageInfoFlagsHelper {
    fun create(): PackageManager.PackageInfoFlags =
        PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
}

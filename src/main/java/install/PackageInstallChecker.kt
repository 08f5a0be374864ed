package install

import android.content.Context

/** Which apps (the payment apps a page hands over to) are installed. */
class PackageInstallChecker(private val context: Context) {
    private fun installed() = context.packageManager.getInstalledPackages(0).map { it.packageName }

    /** An app whose package starts with [packagePrefix] (any of its downloaded versions). */
    fun getPackageDownloadInstallState(packagePrefix: String): Boolean = installed().any { it.startsWith(packagePrefix) }

    /** The app [packageName] itself. */
    fun getPackageAllInstallState(packageName: String): Boolean = packageName in installed()
}

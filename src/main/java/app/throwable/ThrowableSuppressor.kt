/*
 * Records a suppressed exception on its cause: when PlatformVersion reports an SDK below 19 the
 * base class handles it, while a null or newer version calls Throwable.addSuppressed directly.
 */
package app.throwable

import app.platform.SuppressionBase

open class ThrowableSuppressor : SuppressionBase {

    constructor() : super(0)

    constructor(unused: Int) : super(0)

    // Throwable.addSuppressed is only available from API 19 on
    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        val version = PlatformVersion.sdkVersion
        if (version != null && version < 19) {
            super.addSuppressed(cause, exception)
        } else {
            cause.addSuppressed(exception)
        }
    }
}

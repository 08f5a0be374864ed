/*
 * When invoked, opens the system notification settings through BaseAppActivity.
 */
package app.ui.handlers

class CleanupLambda(
    private val activity: BaseWebViewActivity
) : () -> Unit {
    override fun invoke() {
        BaseAppActivity.openNotificationSettings(activity)
    }
}

/*
 * When invoked, marks the activity as needing a reload; the argument is ignored.
 */
package app.ui.handlers

class ReloadFlagLambda(
    private val activity: BaseWebViewActivity
) : (Void?) -> Unit {
    override fun invoke(unused: Void?) {
        activity.pendingReload = true
    }
}

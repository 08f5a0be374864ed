/*
 * Wraps one intro-screen action, chosen by mode, as a no-argument function that IntroResultHandler
 * hands to showErrorDialog. Modes 0 and 1 both finish the activity.
 */
package app.ui.handlers

import com.eltarix.kshop.IntroActivity

class IntroAction(
    private val activity: IntroActivity,
    private val mode: Int
) : () -> Any? {

    // Modes 2 to 4 hand back what the activity provides; the others return Unit.
    override fun invoke(): Any? {
        return when (mode) {
            0 -> {
                activity.finish()
                Unit
            }
            1 -> {
                activity.finish()
                Unit
            }
            2 -> activity.buildErrorPage()
            3 -> activity.createRetryAction()
            4 -> activity.createDialogAction()
            else -> {
                // Any mode outside 0 to 4 marks the update check done instead of finishing.
                activity.markUpdateChecked()
                Unit
            }
        }
    }
}

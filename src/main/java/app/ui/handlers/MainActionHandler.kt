/*
 * Deferred action on MainActivity: the index given at construction picks which call runs when
 * invoked, and that call's result is returned as Any?.
 */
package app.ui.handlers

import com.eltarix.kshop.MainActivity

class MainActionHandler(
    private val activity: MainActivity,
    private val index: Int
) : Function0<Any?> {

    override fun invoke(): Any? = with(activity) {
        // Indexes 1 and 2 both open notification settings. Negative indexes or indexes above 4 hide
        // the splash.
        when (index) {
            // Index 0 closes the activity.
            0 -> {
                finish()
            }

            1 -> {
                BaseAppActivity.openNotificationSettings(activity)
            }

            2 -> {
                BaseAppActivity.openNotificationSettings(activity)
            }

            // Index 3 shows the push agreement dialog directly.
            3 -> {
                showPushAgreementDialog()
            }

            4 -> {
                showRecommendPushIfNeeded()
            }

            else -> {
                hideSplash(false)
            }
        }
    }
}

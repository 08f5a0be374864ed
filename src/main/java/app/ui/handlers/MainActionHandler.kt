package app.ui.handlers

import com.eltarix.kshop.MainActivity

class MainActionHandler(
    private val activity: MainActivity,
    private val index: Int
) : Function0<Any?> {

    override fun invoke(): Any? = with(activity) {
        // Indexes 1 and 2 both open notification settings. Negative indexes or indexes above 4 run
        // d().
        when (index) {
            0 -> {
                finish()
            }

            1 -> {
                openNotificationSettings()
            }

            2 -> {
                openNotificationSettings()
            }

            3 -> {
                c()
            }

            4 -> {
                i()
            }

            else -> {
                d()
            }
        }
    }
}

/*
 * Mode 0 closes the intro activity. Any other mode records that the permissions notice was shown,
 * then routes onward.
 */
package app.ui.handlers

import android.content.Context
import android.view.View
import com.eltarix.kshop.App
import com.eltarix.kshop.IntroActivity

class IntroClickListener(
    private val activity: IntroActivity,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                activity.finish()
            }
            else -> {
                val sp = App.instance.getSharedPreferences("kshop", Context.MODE_PRIVATE)
                // apply updates memory at once and disk later, so the flag is already readable
                // when routing begins.
                sp.edit().putBoolean("pref_is_shown_permissions_info", true).apply()
                activity.routeToNextScreen()
            }
        }
    }
}

package helper

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

object FragmentReplacer {
    /** Puts [fragment] in the container [containerId] of [activity], in place of what was there. */
    fun replace(activity: FragmentActivity, fragment: Fragment, @IdRes containerId: Int) {
        activity.supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
    }
}

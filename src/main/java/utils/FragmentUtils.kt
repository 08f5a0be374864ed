package utils

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

object FragmentUtils {
    /** Puts [fragment] in [containerId] as a back stack entry named, and tagged, by its class. */
    fun replaceWithBackStack(activity: FragmentActivity, fragment: Fragment, @IdRes containerId: Int) {
        val tag = fragment.javaClass.name
        activity.supportFragmentManager.beginTransaction().replace(containerId, fragment, tag).addToBackStack(tag).commit()
    }
}

package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.eltarix.kshop.R

/** The binding of activity_select: the list the server buttons go in. */
class ActivitySelectBinding(
    val root: View,
    val container: LinearLayout,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivitySelectBinding {
            val root = inflater.inflate(R.layout.activity_select, null, false)
            return ActivitySelectBinding(root, root.findViewById(R.id.container))
        }
    }
}

package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.biometric.e
import com.eltarix.kshop.R

/** The binding of activity_intro: the urgent notice (its layout, close button and web view) in [v]. */
class ActivityIntroBinding(val root: FrameLayout, val v: e) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityIntroBinding {
            val root = inflater.inflate(R.layout.activity_intro, null, false) as FrameLayout
            val notice = e(
                root.findViewById<View>(R.id.layout_urgent),
                root.findViewById<View>(R.id.btn_urgent_close),
                root.findViewById<View>(R.id.web_view_urgent),
            )
            return ActivityIntroBinding(root, notice)
        }
    }
}

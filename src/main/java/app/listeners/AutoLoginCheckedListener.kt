package app.listeners

import android.widget.CompoundButton
import androidx.core.content.edit
import com.eltarix.kshop.SettingActivity

/** The settings screen's auto-login switch: kind 1 keeps its state in "is_auto_login". */
class AutoLoginCheckedListener(
    private val activity: SettingActivity,
    private val kind: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        activity.getSharedPreferences("kshop", 0).edit {
            putBoolean("is_auto_login", isChecked)
        }
    }
}

package listeners

import androidx.core.content.edit
import app.receivers.SettingRowBinding
import com.eltarix.kshop.SettingActivity
import helper.AuthError

/**
 * The result of the biometric prompt for the settings screen's bio-login switch (kind 2):
 * success keeps "use_bio_auth" on; any failure turns the switch back off.
 */
class BiometricAuthCallback(
    private val kind: Int,
    private val activity: SettingActivity,
    private val binding: SettingRowBinding,
) : (Boolean, AuthError) -> Unit {
    override fun invoke(success: Boolean, error: AuthError) {
        if (success) {
            activity.getSharedPreferences("kshop", 0).edit {
                putBoolean("use_bio_auth", true)
            }
        } else {
            binding.toggle.isChecked = false
        }
    }
}

/*
 * Click listener for a settings row toggle. Its mode is set by constructor argument order:
 * (activity, binding) gives 0 and (binding, activity) gives 1. Mode 0 shows the loading view and
 * sends the switch's checked state as the push opt-in, but only when system notifications are
 * enabled; otherwise it unchecks the switch and offers the notification settings screen. Mode 1
 * starts biometric authentication when switched on and stores use_bio_auth false when switched
 * off.
 */
package app.ui.handlers

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.edit
import app.hybrid.DialogHelper
import app.receivers.SettingItemBinding
import com.eltarix.kshop.App
import com.eltarix.kshop.SettingActivity
import com.eltarix.kshop.utils.AuthHelper
import listeners.BiometricAuthCallback
import notification.NotificationHelper

/**
 * SettingActivity용 스위치 리스너.
 * mode 0: 알림 스위치, mode 1: 생체 인증 스위치.
 */
class SettingSwitchListener : View.OnClickListener {
    private val mode: Int
    private val binding: SettingItemBinding
    private val activity: SettingActivity

    constructor(binding: SettingItemBinding, activity: SettingActivity) {
        mode = 1
        this.binding = binding
        this.activity = activity
    }

    constructor(activity: SettingActivity, binding: SettingItemBinding) {
        mode = 0
        this.activity = activity
        this.binding = binding
    }

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val permitted = NotificationHelper(activity).notificationManager.areNotificationsEnabled()
                val switchView = binding.toggle as SwitchCompat
                if (permitted) {
                    activity.setLoadingVisible(true)
                    activity.setPushOptin(
                        switchView.isChecked,
                        SettingLoginCallback(activity, 0),
                    )
                } else {
                    switchView.isChecked = false
                    DialogHelper.showNotificationSettingDialog(activity, SettingActivityActionLambda(activity, 3))
                }
            }
            else -> {
                // No preference is written here on the on path; only the off path saves anything
                // directly.
                if ((binding.toggle as SwitchCompat).isChecked) {
                    (activity.authHelperLazy.value as AuthHelper).authenticate(BiometricAuthCallback(2, activity, binding))
                } else {
                    val sharedPreferences = App.instance.getSharedPreferences("kshop", 0)
                    sharedPreferences.edit {
                        putBoolean("use_bio_auth", false)
                    }
                }
            }
        }
    }
}

/*
 * Drives the push opt-in choice on MainActivity. On allow (kind 1), if notifications are already
 * enabled, it closes the dialog and opts in. Otherwise it either requests POST_NOTIFICATIONS,
 * storing a kind 0 instance in permissionState to handle the CallResult, or shows the notification
 * settings dialog. Any other kind closes the dialog and opts out.
 */
package app.ui.handlers

import android.Manifest
import android.app.Dialog
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import app.ui.handlers.CallResult
import app.hybrid.DialogHelper
import com.eltarix.kshop.MainActivity

/**
 * 알림 권한 처리 Lambda
 * kind 0: 권한 요청 결과 콜백
 * kind 1: 알림 허용 선택 (알림이 꺼져 있으면 권한 요청 또는 설정 안내)
 * 그 외: 알림 거부 선택
 */
class NotificationPermissionLambda(
    private val activity: MainActivity,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val result = value as CallResult
                // Granted opts in, while Cancelled or Ignored sends the user to the settings
                // dialog; any other result does nothing.
                if (result is CallResult.Granted) {
                    activity.setPushOptin(true, PushAgreementHandler(activity, 2))
                } else if (result is CallResult.Cancelled || result == CallResult.Ignored) {
                    DialogHelper.showNotificationSettingDialog(activity, MainActionHandler(activity, 1))
                }
            }
            1 -> {
                val dialog = value as Dialog
                val notificationManager = NotificationManagerCompat.from(activity)
                if (notificationManager.areNotificationsEnabled()) {
                    if (dialog.isShowing) dialog.dismiss()
                    activity.setPushOptin(true, PushAgreementHandler(activity, 1))
                } else {
                    // API 33 (Android 13) is where POST_NOTIFICATIONS became a runtime permission,
                    // so on older versions the settings dialog is the only path.
                    if (Build.VERSION.SDK_INT >= 33) {
                        val permission = Manifest.permission.POST_NOTIFICATIONS
                        activity.permissionState = NotificationPermissionLambda(activity, 0)
                        activity.activityLauncher.K(arrayOf(permission))
                    } else {
                        DialogHelper.showNotificationSettingDialog(activity, MainActionHandler(activity, 2))
                    }
                }
            }
            else -> {
                val dialog = value as Dialog
                if (dialog.isShowing) dialog.dismiss()
                activity.setPushOptin(false, PushAgreementHandler(activity, 3))
            }
        }
    }
}

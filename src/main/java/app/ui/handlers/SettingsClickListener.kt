/*
 * Handles clicks on the settings screen by kind. Kind 0 closes it, 1 and 2 call onLoginLogoutClick
 * with false and true, and 3 shows a cache-deletion confirm dialog whose action is
 * SettingActivityActionLambda kind 2. Kind 4 opens the license screen, and any other kind opens
 * the store link.
 */
package app.ui.handlers

import android.content.Intent
import android.view.View
import app.hybrid.AppUtils
import app.hybrid.DialogHelper
import com.eltarix.kshop.App
import com.eltarix.kshop.LicenseActivity
import com.eltarix.kshop.SettingActivity

/**
 * 설정 화면 클릭 리스너
 * kind 0: 화면 닫기, 1: confirmLogout(false), 2: confirmLogout(true),
 *         3: 캐시 삭제 확인, 4: 라이선스 화면, 그 외: 다운로드 URL 열기
 */
class SettingsClickListener(
    private val activity: SettingActivity,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val settingActivity = activity
        when (kind) {
            0 -> {
                settingActivity.finish()
            }
            1 -> {
                settingActivity.onLoginLogoutClick(false)
            }
            2 -> {
                settingActivity.onLoginLogoutClick(true)
            }
            3 -> {
                DialogHelper.showConfirmDialog(activity,
                    "임시 저장된 캐시 데이터를\n삭제 하시겠습니까?",
                    onConfirm = SettingActivityActionLambda(activity, 2))
            }
            4 -> {
                val intent = Intent(settingActivity, LicenseActivity::class.java)
                settingActivity.startActivity(intent)
            }
            else -> {
                // The URL is read through safe calls, so if the intro info or any nested field is
                // missing, openStore receives null.
                val introInfo = App.instance.appGlobalData.introInfo
                val downloadUrl = introInfo?.data?.appInfo?.downloadUrl
                AppUtils.openStore(settingActivity, downloadUrl)
            }
        }
    }
}

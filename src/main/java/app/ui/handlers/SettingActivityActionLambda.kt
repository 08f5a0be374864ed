package app.ui.handlers

import com.eltarix.kshop.SettingActivity
import com.eltarix.kshop.utils.AuthHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * SettingActivity에서 쓰는 동작 람다.
 *
 * index 0: AuthHelper 생성, 1: 로그아웃 링크 이동 후 종료,
 * 2: 메인 스레드 코루틴 실행, 3: 알림 설정 화면 이동, 그 외: 종료.
 */
class SettingActivityActionLambda(
    private val activity: SettingActivity,
    private val index: Int,
) : Function0<Any?> {
    /**
     * Any index outside 0–3 just finishes the activity.
     */
    override fun invoke(): Any? = when (index) {
        0 -> AuthHelper(activity)
        1 -> {
            // This is a relative path, so openLink prefixes AppConfig.baseUrl.
            activity.openLink("/custord/web/logout")
            activity.finish()
            Unit
        }
        2 -> {
            // A new scope is created on the main dispatcher for each call. Nothing in this class
            // keeps or cancels the job.
            CoroutineScope(Dispatchers.Main).launch(block = SettingLaunchBlock(activity, null))
            Unit
        }
        3 -> {
            BaseAppActivity.openNotificationSettings(activity)
            Unit
        }
        else -> {
            activity.finish()
            Unit
        }
    }
}

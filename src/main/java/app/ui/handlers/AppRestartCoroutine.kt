package app.ui.handlers

import kotlinx.coroutines.delay

/**
 * 1초 대기 후 모든 화면을 닫고 프로세스를 종료하는 Coroutine
 */
class AppRestartCoroutine(private val owner: BaseAppActivity) {
    suspend fun restart() {
        delay(1000L)
        // Closes the whole task stack first. killProcess then ends the process, including this
        // coroutine.
        owner.finishAffinity()
        android.os.Process.killProcess(android.os.Process.myPid())
    }
}

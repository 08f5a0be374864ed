package sdklog

import android.util.Log

/** The Kakao SDK setup's log. */
object SdkLogger {
    fun error(message: String) {
        Log.e("KakaoSdk", message)
    }

    fun logError(error: Throwable) {
        Log.e("KakaoSdk", "login failed", error)
    }
}

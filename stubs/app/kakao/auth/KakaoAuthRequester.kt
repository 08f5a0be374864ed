// Stand-in for the Kakao SDK's login client, which no registry here serves: a sign-in that answers
// as a user who accepts would, with an authorization code made here.
package app.kakao.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import com.kakao.sdk.common.model.ApplicationContextInfo
import com.kakao.sdk.common.model.ApplicationInfo
import com.kakao.sdk.common.model.ApprovalType
import sdkconfig.KakaoSdkConfig
import java.util.UUID

class KakaoAuthRequester {
    val contextInfo: ApplicationContextInfo get() = KakaoSdkConfig.applicationContextInfo
    val approvalType: ApprovalType get() = KakaoSdkConfig.approvalType
    val applicationInfo = ApplicationInfo("", "")

    /** KakaoTalk's login screen is there only where an app answers its intent. */
    fun isTalkLoginAvailable(context: Context): Boolean =
        Intent("com.kakao.talk.intent.action.CAPRI_LOGGED_IN_ACTIVITY").resolveActivity(context.packageManager) != null

    /** KakaoTalk hands its answer back here: the code, or the error it names. */
    fun resultReceiver(callback: (String?, Throwable?) -> Unit) = object : ResultReceiver(Handler(Looper.getMainLooper())) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            val code = resultData?.getString("code")
            callback(code, if (code == null) IllegalStateException(resultData?.getString("error")) else null)
        }
    }

    companion object {
        val instance = KakaoAuthRequester()

        /** The account login: the user signs in, and the code comes back on the main thread. */
        fun authorizeWithAccount(
            requester: KakaoAuthRequester, context: Context, prompts: Any?, loginHint: String?, nonce: String?,
            channelPublicIds: Any?, serviceTerms: Any?, scopes: List<String>?, state: String?, codeVerifier: String?,
            callback: (String?, Throwable?) -> Unit, mask: Int,
        ) {
            val code = "kakao-code-" + UUID.randomUUID()
            Handler(Looper.getMainLooper()).post { callback(code, null) }
        }
    }
}

// Stand-in for the Kakao SDK's token exchange, which no registry here serves: an authorization code
// becomes the user's tokens, made here from the code.
package app.kakao.user

import app.hybrid.KakaoLoginCallback
import com.kakao.sdk.auth.model.OAuthToken

class KakaoAuthCodeCallback(
    private val kind: Int,
    private val loginCallback: KakaoLoginCallback,
    private val codeVerifier: String?,
) : (String?, Throwable?) -> Unit {
    override fun invoke(code: String?, error: Throwable?) {
        if (code == null) {
            loginCallback(null, error)
        } else {
            loginCallback(OAuthToken("at-$code", "rt-$code"), null)
        }
    }
}

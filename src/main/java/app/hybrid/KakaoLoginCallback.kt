package app.hybrid

import app.ui.handlers.TokenResultLambda
import com.kakao.sdk.auth.model.OAuthToken

// Kakao login result (kind 0 KakaoTalk, 1 account), handed to LoginHandler.
class KakaoLoginCallback(
    private val handler: LoginHandler,
    private val callback: TokenResultLambda,
    private val kind: Int
) : (OAuthToken?, Throwable?) -> Unit {
    override fun invoke(token: OAuthToken?, error: Throwable?) {
        handler.handleResult(callback, token, error)
    }
}

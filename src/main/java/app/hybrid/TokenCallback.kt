/*
 * Adapts the SDK's (token, error) callback shape by forwarding both, with the stored lambda, to
 * LoginHandler.handleResult.
 */
package app.hybrid

import app.ui.handlers.TokenResultLambda
import com.kakao.sdk.auth.model.OAuthToken

// 공통 토큰 콜백: 결과를 LoginHandler로 전달
class TokenCallback(
    private val handler: LoginHandler,
    private val callback: TokenResultLambda
) : (OAuthToken?, Throwable?) -> Unit {
    override fun invoke(token: OAuthToken?, error: Throwable?) {
        handler.handleResult(callback, token, error)
    }
}

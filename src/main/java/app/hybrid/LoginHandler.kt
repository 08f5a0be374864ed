/*
 * Handles the outcome of a Kakao SDK login. An error takes precedence: it is logged at debug level
 * and, unless the user cancelled, shown in a dialog that includes the error message only when
 * AppConfig.showErrorDetail is set. Without an error, a non-null token is logged and two of its
 * values are passed to the callback. When both are null, nothing happens.
 */
package app.hybrid

import android.content.Context
import config.AppConfig
import logging.AppLogHolder
import app.ui.handlers.TokenResultLambda
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause

class LoginHandler(val context: Context) {

    fun handleResult(
        callback: TokenResultLambda,
        token: OAuthToken?,
        error: Throwable?
    ) {
        if (error != null) {
            AppLogHolder.bridge.logDebug(error.message)
            if (error is ClientError && error.reason == ClientErrorCause.Cancelled) {
                // 에러 처리 생략
            } else {
                if(AppConfig.showErrorDetail)
                    DialogHelper.showMessageDialog(context, message = "인증 도중 오류가 발생했습니다. " + error.message)
                else
                    DialogHelper.showMessageDialog(context, message = "인증 도중 오류가 발생했습니다.")
            }
        } else if (token != null) {
            AppLogHolder.bridge.logInfo()
            callback.invoke(token.b(), token.d())
        }

    }

}

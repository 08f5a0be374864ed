/*
 * Passes a push-agreement API result to the owner's pushAgreeCallback as a success flag with
 * either the response or the throwable. It then clears the callback whatever the result was.
 */
package app.ui.handlers

import com.eltarix.kshop.api.response.PushAgreeResponse
import com.eltarix.kshop.api.ApiResult

/**
 * API 결과를 BaseAppActivity의 pushAgreeCallback에 전달한 뒤 콜백을 해제
 */
class SecondaryApiResultHandler(private val owner: BaseAppActivity) : (ApiResult<*>) -> Unit {
    override fun invoke(result: ApiResult<*>) {
        if (result is ApiResult.Success) {
            owner.pushAgreeCallback?.invoke(true, result.data as PushAgreeResponse?, null)
        } else if (result is ApiResult.Error) {
            owner.pushAgreeCallback?.invoke(false, null, result.throwable)
        }
        owner.pushAgreeCallback = null
    }
}

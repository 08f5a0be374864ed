/*
 * Publishes the push agree result on agreeLiveData: a successful response is wrapped in
 * ApiResult.Success, and a failure's throwable in ApiResult.Error.
 */
package app.notice

import com.eltarix.kshop.api.ApiResult
import com.eltarix.kshop.api.response.PushAgreeResponse
import kotlin.jvm.internal.Lambda

/**
 * Publishes the result of a push agree request to [PushAgreeViewModel.agreeLiveData].
 */
class PushAgreeResultHandler(val viewModel: PushAgreeViewModel) : Lambda<Unit>(1), Function1<Result<PushAgreeResponse>, Unit> {
    override fun invoke(result: Result<PushAgreeResponse>) {
        result.fold({ response ->
            viewModel.agreeLiveData.k(ApiResult.Success(response))
        }, { error ->
            viewModel.agreeLiveData.k(ApiResult.Error(error))
        })
    }
}

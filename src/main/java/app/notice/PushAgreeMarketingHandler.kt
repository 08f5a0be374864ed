package app.notice

import com.eltarix.kshop.api.ApiResult
import com.eltarix.kshop.api.response.PushAgreeResponse
import kotlin.jvm.internal.Lambda

/**
 * Publishes the result of a push agree request to [PushAgreeViewModel.marketingAgreeLiveData],
 * marking whether marketing pushes were switched on.
 */
class PushAgreeMarketingHandler(
    val viewModel: PushAgreeViewModel,
    val marketingAgree: String
) : Lambda<Unit>(1), Function1<Result<PushAgreeResponse>, Unit> {
    override fun invoke(result: Result<PushAgreeResponse>) {
        // On success the response is flagged true only when marketingAgree is exactly "Y"
        // (case-sensitive), then published. Failures are published as errors.
        result.fold({ response ->
            response.valueOnSet = marketingAgree == "Y"
            viewModel.marketingAgreeLiveData.k(ApiResult.Success(response))
        }, { error ->
            viewModel.marketingAgreeLiveData.k(ApiResult.Error(error))
        })
    }
}

/*
 * Turns the intro info request's outcome into an ApiResult on the view model's introLiveData: a
 * successful Result becomes ApiResult.Success with the response, and a failed one becomes
 * ApiResult.Error with the throwable.
 */
package app.notice

import logging.AppLogHolder
import com.eltarix.kshop.api.ApiResult
import com.eltarix.kshop.api.response.IntroResponse
import java.util.Objects
import kotlin.jvm.internal.Lambda

/**
 * Publishes the result of the intro info request to [IntroViewModel.introLiveData].
 */
class IntroResultHandler(val viewModel: IntroViewModel) : Lambda<Unit>(1), Function1<Result<IntroResponse>, Unit> {
    override fun invoke(result: Result<IntroResponse>) {
        result.fold({ response ->
            Objects.toString(response)
            AppLogHolder.logger.logVerbose()
            viewModel.introLiveData.k(ApiResult.Success(response))
        }, { error ->
            viewModel.introLiveData.k(ApiResult.Error(error))
        })
    }
}

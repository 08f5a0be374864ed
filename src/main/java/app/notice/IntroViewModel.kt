/*
 * Holds the intro screen's state: a mediator that reports whether both sources hold a value, and
 * the outcome of the intro info request. requestIntro sends the request and adds its subscription
 * to the inherited composite disposable, so clearing the view model disposes it, while
 * IntroResultHandler publishes the reply on introLiveData.
 */
package app.notice

import android.content.res.Resources
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import config.AppConfig
import app.hybrid.AppUtils
import com.eltarix.kshop.api.ApiResult
import com.eltarix.kshop.api.requestIntroInfo
import com.eltarix.kshop.api.response.IntroResponse

/**
 * View model for the intro screen: merges two sources into [mediator] and requests the intro info.
 */
class IntroViewModel : PushAgreeViewModel() {

    val firstSource = MutableLiveData<Any>()
    val secondSource = MutableLiveData<Any>()
    val mediator = MediatorLiveData<Any>()
    val introLiveData = MutableLiveData<ApiResult<IntroResponse>>()

    init {
        // Gives true only while both sources hold non-null values, so a value on just one source
        // yields false.
        val onChanged: () -> Any = { firstSource.value != null && secondSource.value != null }
        arrayOf(secondSource, firstSource).forEach { source: MutableLiveData<Any> ->
            mediator.addSource(source) { mediator.value = onChanged() }
        }
    }

    fun requestIntro() {
        requestIntroInfo(
            AppUtils.getVersionName(), "aos", "G",
            AppConfig.introParam,
            Resources.getSystem().displayMetrics.heightPixels,
            Resources.getSystem().displayMetrics.widthPixels,
            "", ""
        )
            .subscribe(IntroResultHandler(this))
            .also { compositeDisposable.value.add(it) }
    }
}

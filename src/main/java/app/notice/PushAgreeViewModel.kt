/*
 * Sends the user's push and marketing agreement choices and publishes the reply on
 * marketingAgreeLiveData through PushAgreeMarketingHandler. That handler marks the response as
 * switched on only when the marketing value is "Y". Subscriptions are collected in a lazily built
 * CompositeDisposable that onCleared empties, which disposes any request still pending.
 */
package app.notice

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.hybrid.AppUtils
import app.prefs.PrefsHelper
import com.eltarix.kshop.api.ApiResult
import com.eltarix.kshop.api.requestSetPushAgreeInfo
import com.eltarix.kshop.api.response.PushAgreeResponse
import com.eltarix.kshop.data.PushItems
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * View model that sends the user's push agreement settings.
 */
open class PushAgreeViewModel : ViewModel() {

    val compositeDisposable = lazy(CompositeDisposableFactory)

    val marketingAgreeLiveData = MutableLiveData<ApiResult<PushAgreeResponse>>()
    val agreeLiveData = MutableLiveData<ApiResult<PushAgreeResponse>>()
    val stateLiveData = MutableLiveData<Any>()
    /** The message centre's pushes for the push list. */
    val pendingLiveData = MutableLiveData<List<PushItems.Item>>()

    /**
     * Reading value here builds the CompositeDisposable even if no request was ever made.
     */
    final override fun onCleared() {
        (compositeDisposable.value as CompositeDisposable).clear()
    }

    fun requestPushAgree(agree: String, mktAgree: String) {
        val appkey = PrefsHelper.getAppKey()
        val appToken = PrefsHelper.getPreferences().getString("pref_app_token", "") ?: ""
        // Both login tokens are sent only while is_login is true; otherwise, or when a preference
        // is missing, they go as empty strings.
        val nkat = if (PrefsHelper.getPreferences().getBoolean("is_login", false)) {
            PrefsHelper.getPreferences().getString("pref_app_nkat", "") ?: ""
        } else ""
        val nkrt = if (PrefsHelper.getPreferences().getBoolean("is_login", false)) {
            PrefsHelper.getPreferences().getString("pref_app_nkrt", "") ?: ""
        } else ""
        val vn = AppUtils.getVersionName()

        requestSetPushAgreeInfo(appkey, appToken, agree, mktAgree, nkat, nkrt, vn)
            .subscribe(PushAgreeMarketingHandler(this, mktAgree))
            .also { compositeDisposable.value.add(it) }
    }
}

package io.sentry.util

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.mitetix.nstation.ui.activity.WebViewActivity
import io.reactivex.rxjava3.functions.Consumer
import app.notice.PushAgreeViewModel
import app.webview.DownloadHelper
import com.eltarix.kshop.data.PushItems
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.useinsider.insider.MessageCenterCallback
import org.json.JSONArray

/**
 * One callback object for several owners, told apart by [kind]:
 * 1: the Insider message centre's pushes, posted to the push list's view model.
 * 2: a request's result (an Rx value) handed to its handler, a (Any?) -> Unit.
 * 7: the storage permission's answer: a download starts once it is granted.
 * 9: the file chooser's result handed to the offerwall web page (WebViewActivity.fileCallback).
 */
class k_2(private val kind: Int, private val owner: Any) : Consumer<Any>, ActivityResultCallback<Any>, MessageCenterCallback {
    override fun onMessages(messages: JSONArray) {
        when (kind) {
            1 -> {
                val type = object : TypeToken<List<PushItems.Item>>() {}.type
                (owner as PushAgreeViewModel).pendingLiveData.postValue(Gson().fromJson(messages.toString(), type))
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any) {
        when (kind) {
            2 -> (owner as (Any?) -> Unit).invoke(value)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(result: Any) {
        when (kind) {
            7 -> if ((result as Map<*, *>).values.all { it == true }) (owner as DownloadHelper).startDownload()
            9 -> {
                val activity = owner as WebViewActivity
                val picked = result as ActivityResult
                (activity.fileCallback as ValueCallback<Array<Uri>>?)
                    ?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(picked.resultCode, picked.data))
                activity.fileCallback = null
            }
        }
    }
}

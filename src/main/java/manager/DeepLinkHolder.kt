package manager

import android.net.Uri

/** Keeps the deferred deep link that AppsFlyer hands over until a screen takes it. */
class DeepLinkHolder {
    var uri: Uri? = null

    fun setData(data: Uri) {
        uri = data
    }

    companion object {
        val instance = DeepLinkHolder()
    }
}

package manager

import android.net.Uri
import com.eltarix.kshop.KShopApplication

/** Keeps the deferred deep link that AppsFlyer hands over until a screen takes it. */
class DeepLinkHolder {
    var uri: Uri? = null

    /** Whether the KCP pay app has returned (the application's pay-return flag), until the page asks. */
    var isKcpType: Boolean
        get() = KShopApplication.instance.isPayReturned
        set(value) {
            KShopApplication.instance.isPayReturned = value
        }

    fun setData(data: Uri) {
        uri = data
    }

    companion object {
        val instance = DeepLinkHolder()
    }
}

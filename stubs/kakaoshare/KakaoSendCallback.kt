// Stand-in for the Kakao SDK's share callback, which no registry here serves: tells the app's
// listener that the message went out.
package kakaoshare

import android.content.Context
import com.kakao.sdk.template.model.FeedTemplate

class KakaoSendCallback(
    private val listener: (String?, String?) -> Unit,
    private val service: KakaoLinkService,
    private val context: Context,
    private val serverCallbackArgs: Map<String, String>?,
) {
    fun onSent(template: FeedTemplate) {
        listener("sent", null)
    }
}

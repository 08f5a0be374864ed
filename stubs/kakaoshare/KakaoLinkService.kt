// Stand-in for the Kakao SDK's share client, which no registry here serves: a share is delivered to
// the list of sent messages, in memory.
package kakaoshare

import android.content.Context
import android.content.Intent
import com.kakao.sdk.template.model.FeedTemplate

class KakaoLinkService {
    /** Each template sent, in order. */
    val sent = ArrayList<FeedTemplate>()

    val intentClient = IntentClient()
    val api = Api()

    class IntentClient {
        val resolveClient = ResolveClient()
    }

    class ResolveClient {
        fun resolveIntent(context: Context, intent: Intent): Intent? =
            intent.takeIf { it.resolveActivity(context.packageManager) != null }
    }

    inner class Api {
        fun sendDefault(template: FeedTemplate) = SendCall(template)
    }

    inner class SendCall(private val template: FeedTemplate) {
        fun enqueue(callback: KakaoSendCallback) {
            sent += template
            callback.onSent(template)
        }
    }

    companion object {
        val instance = lazy { KakaoLinkService() }
    }
}

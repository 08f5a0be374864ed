/*
 * Binds the broadcast share panel. inflate builds live_share against the parent and adds it only
 * on request. It finds the close button, three share buttons and the shared image by id under the
 * root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.eltarix.kshop.R

/** The binding of live_share: the broadcast's image and the share buttons. */
class LiveShareBinding(
    val root: View,
    val btnClose: View,
    val btnFacebook: View,
    val btnKakao: View,
    val btnSms: View,
    val ivShare: ImageView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LiveShareBinding {
            val root = inflater.inflate(R.layout.live_share, parent, false)
            // The lookups run on root whether or not it was added, so the binding works the same
            // either way.
            if (attachToParent) parent?.addView(root)
            return LiveShareBinding(
                root,
                root.findViewById(R.id.btn_close),
                root.findViewById(R.id.btn_facebook),
                root.findViewById(R.id.btn_kakao),
                root.findViewById(R.id.btn_sms),
                root.findViewById(R.id.iv_share),
            )
        }
    }
}

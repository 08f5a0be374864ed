/*
 * Inflates activity_live_chat_input and looks up each view by ID, passing them to the constructor
 * in declaration order.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.mobilelive.widget.BackDetectEditText

/** The binding of activity_live_chat_input: the input, its mode buttons, the emoticon preview and send. */
class ActivityLiveChatInputBinding(
    val root: FrameLayout,
    val rootView: View,
    val etInput: BackDetectEditText,
    val btnSend: View,
    val ivErase: View,
    val ivChat: View,
    val ivSmile: View,
    val ivPreview: ImageView,
    val chatContainer: View,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityLiveChatInputBinding {
            // With a null parent and attachToRoot false, the XML root's layout params are not
            // applied until a caller adds root to a container.
            val root = inflater.inflate(R.layout.activity_live_chat_input, null, false) as FrameLayout
            // The arguments are positional, so reordering the properties or the IDs mismatches the
            // views. Each findViewById type is inferred from its parameter, and a missing ID
            // throws once its null reaches the non-null parameter.
            return ActivityLiveChatInputBinding(
                root,
                root.findViewById(R.id.root_view),
                root.findViewById(R.id.et_input),
                root.findViewById(R.id.btn_send),
                root.findViewById(R.id.iv_erase),
                root.findViewById(R.id.iv_chat),
                root.findViewById(R.id.iv_smile),
                root.findViewById(R.id.iv_preview),
                root.findViewById(R.id.chat_container),
            )
        }
    }
}

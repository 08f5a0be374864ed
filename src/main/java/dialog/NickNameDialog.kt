/*
 * Shows the nickname form as a dialog fragment. The confirm button trims the input, ignores
 * blanks, and passes the name to ForegroundPlayer with a callback. That callback closes the dialog
 * on success or shows the error message as a toast.
 */
package dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.mobilelive.listener.CommonCallback
import common.ForegroundPlayer

/** Asks for the nickname the user chats by; the server keeps it for the broadcast, the app for later. */
class NickNameDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_nickname, container, false)
        val input = view.findViewById<EditText>(R.id.et_nickname)
        view.findViewById<View>(R.id.btn_nickname_confirm).setOnClickListener {
            val nickName = input.text.toString().trim()
            // Input made only of whitespace trims to empty and is dropped silently, with no
            // message.
            if (nickName.isEmpty()) return@setOnClickListener
            ForegroundPlayer.getInstance().setNickName(nickName, object : CommonCallback {
                // dismissAllowingStateLoss still works after the host has saved its state, when a
                // plain dismiss would throw.
                override fun onSuccess() = dismissAllowingStateLoss()

                override fun onError(errorCode: Int, message: String) {
                    // context is null once the fragment is detached, so a late error shows
                    // nothing.
                    context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
                }
            })
        }
        return view
    }

    companion object {
        /**
         * Creates the dialog with no arguments.
         */
        fun new() = NickNameDialog()
    }
}

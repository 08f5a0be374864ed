/*
 * Builds a consent dialog in code, with a message above an agree button. A click on the button
 * records the agreement as "PREFER_PRIVACY_AGREE" in the "NStationSDK" preferences, closes the
 * dialog, and only then runs the given callback.
 */
package app.privacy

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.eltarix.kshop.R

/** Asks for consent before the offer list is shown; agreeing is stored and runs [onAgree]. */
class PrivacyPopup(context: Context, private val onAgree: () -> Unit) : Dialog(context) {
    init {
        // Converts 24 dp of padding to pixels by the screen density, so at density 2 each side
        // gets 48 px.
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, padding, padding, padding)
        layout.addView(TextView(context).apply { setText(R.string.nstation_privacy_message) })
        layout.addView(Button(context).apply {
            setText(R.string.nstation_privacy_agree)
            setOnClickListener {
                context.getSharedPreferences("NStationSDK", Context.MODE_PRIVATE).edit()
                    .putBoolean("PREFER_PRIVACY_AGREE", true).apply()
                dismiss()
                onAgree()
            }
        })
        setContentView(layout)
    }
}

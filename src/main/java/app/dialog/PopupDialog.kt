package app.dialog

import android.content.Context
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

/** The app's bottom-sheet popup; its layouts hold every view looked up in them. */
open class PopupDialog @JvmOverloads constructor(context: Context, theme: Int = 0) : BottomSheetDialog(context, theme) {
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!
}

package g

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** AlertDialog.Builder under its short names: title and message are set through [a], a() shows it. */
class e(context: Context) : AlertDialog.Builder(context) {
    val a = Params(context)

    class Params(val a: Context) {
        var e: CharSequence? = null
        var g: CharSequence? = null
    }

    override fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener?): e {
        super.setPositiveButton(textId, listener)
        return this
    }

    override fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener?): e {
        super.setNegativeButton(textId, listener)
        return this
    }

    fun a(): AlertDialog {
        setTitle(a.e)
        setMessage(a.g)
        return show()
    }
}

/*
 * The kind value decides how payload is read. Kinds 0 and 1 treat it as an optional lambda and run
 * it. Any other kind casts it to Ref.IntRef and stores the clicked index, which, in it.
 */
package app.hybrid

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

class DialogOptionListener(
    private val kind: Int,
    private val payload: Any?,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                (payload as (() -> Unit)?)?.invoke()
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                (payload as (() -> Unit)?)?.invoke()
            }
            else -> {
                val selected = payload as Ref.IntRef
                selected.element = which
            }
        }
    }
}

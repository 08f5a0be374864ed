/*
 * Packs one span of a Spanned text into a Bundle under the one-character keys "0" to "4".
 */
package o0

import android.os.Bundle
import android.text.Spanned

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
class d_2 {
    companion object {
        const val a = "0"
        const val b = "1"
        const val c = "2"
        const val d = "3"
        const val e = "4"

        /**
         * Stores the span's start, end and flags plus the caller's type. If the span is not
         * attached to text, start and end come back as -1. values is nested under "4" only when it
         * is not null.
         */
        @JvmStatic
        fun a(text: Spanned, span: Any, type: Int, values: Bundle?): Bundle {
            val bundle = Bundle()
            bundle.putInt(a, text.getSpanStart(span))
            bundle.putInt(b, text.getSpanEnd(span))
            bundle.putInt(c, text.getSpanFlags(span))
            bundle.putInt(d, type)
            if (values != null) {
                bundle.putBundle(e, values)
            }
            return bundle
        }
    }
}

/*
 * Holds text, two optional text alignments, an optional bitmap, and a set of float, int and
 * boolean values as public Java fields, with no behaviour of its own.
 */
package o0

import android.graphics.Bitmap
import android.text.Layout

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
class b_2(
    @JvmField val a: CharSequence?,
    @JvmField val b: Layout.Alignment?,
    @JvmField val c: Layout.Alignment?,
    @JvmField val d: Bitmap?,
    @JvmField val e: Float,
    @JvmField val f: Int,
    @JvmField val g: Int,
    @JvmField val h: Float,
    @JvmField val i: Int,
    @JvmField val n: Int,
    @JvmField val o: Float,
    @JvmField val j: Float,
    @JvmField val k: Float,
    @JvmField val l: Boolean,
    @JvmField val m: Int,
    @JvmField val p: Int,
    @JvmField val q: Float,
) {
    /**
     * Nineteen constants running from "0" to "9" and then "a" to "i". Each is a distinct
     * one-character string, so no two of them are equal.
     */
    companion object {
        const val r = "0"
        const val s = "1"
        const val t = "2"
        const val u = "3"
        const val v = "4"
        const val w = "5"
        const val x = "6"
        const val y = "7"
        const val z = "8"
        const val A = "9"
        const val B = "a"
        const val C = "b"
        const val D = "c"
        const val E = "d"
        const val F = "e"
        const val G = "f"
        const val H = "g"
        const val I = "h"
        const val J = "i"
    }
}

/*
 * Gathers many small, unrelated implementations behind one class, with the constructor argument
 * category choosing the variant in N and w. Most of the other overrides pass straight through to
 * an Android or Java API (MediaCodecList, KeyFactory, MediaExtractor, MediaMetadataRetriever),
 * convert a value to BigDecimal, or throw or return a fixed value. The ProfileInstaller methods
 * turn numeric result codes into log lines. The companion object holds static helpers: log methods
 * that pass each call to every element of e8.a_2.b, a deleteSurroundingText routine that widens
 * the deleted range over s_2 spans, and computeProjection, which picks an L_2 projection or
 * delegates to h0_2.l depending on an attribute ordinal.
 */
package app.platform

import A0.B_2
import A2.g_2
import F2.E_2
import F6.W_2
import K0.A_2
import K0.G_2
import K0.p
import M4.j_2
import Y7.k_2
import Y7.n_2
import Y7.o_2
import android.content.Context
import android.content.Intent
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.ParcelFileDescriptor
import android.text.Editable
import android.text.Selection
import android.util.Log
import android.view.inputmethod.InputConnection
import androidx.biometric.e
import androidx.emoji2.text.s_2
import com.bumptech.glide.manager.h
import com.bumptech.glide.manager.i
import com.google.gson.internal.l_2
import com.useinsider.insider.S0_2
import java.io.IOException
import java.io.Serializable
import java.math.BigDecimal
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.Provider
import u7.L_2
import u7.Y_2
import u7.h0_2
import u7.k0_2
import u7.z_2

/**
 * Implements several small interfaces; [category] selects the variant where behaviour differs.
 */
class PlatformBridge(@JvmField val category: Int) :
    B_2,
    A3.b_2,
    E0.c_2,
    E_2,
    G1.d_2,
    p,
    j_2,
    L5.b_2,
    S2.c_2,
    o_2,
    h,
    l_2,
    S0_2,
    y1.c_2 {

    /**
     * The Intent is ignored and category is always 25, which matches neither the 18 branch in N
     * nor the 12 branch in w, so N returns an ArrayList and w uses the fallback lookup.
     */
    constructor(intent: Intent) : this(25)

    override fun G(id: Int, type: Int): G_2 {
        throw UnsupportedOperationException()
    }

    override fun N(): Any {
        // Category 18 yields an insertion-ordered LinkedHashMap and every other category yields an
        // ArrayList; each call returns a new empty instance.
        return when (category) {
            18 -> LinkedHashMap<Any?, Any?>()
            else -> ArrayList<Any?>()
        }
    }

    override fun a(): Long {
        throw NoSuchElementException()
    }

    override fun apply(o: Any?): Any {
        // This cast is unchecked, so a non-array argument throws ClassCastException before the
        // size check. An array of exactly two elements, for example [x, y], becomes Pair(x, y),
        // and null elements are kept.
        val values = o as Array<*>
        if (values.size != 2) {
            throw IllegalArgumentException("Array of size 2 expected but got " + values.size)
        }
        val first = values[0]
        val second = values[1]
        return Pair(first, second)
    }

    override fun b(s: String): Any {
        // Malformed input such as "abc" makes the BigDecimal constructor throw
        // NumberFormatException, while "1.50" keeps its scale of 2.
        return BigDecimal(s)
    }

    override fun c(index: Int): MediaCodecInfo {
        // Valid indices run from 0 up to, but not including, the count returned by k.
        return MediaCodecList.getCodecInfoAt(index)
    }

    override fun d(resultCode: Int, data: Serializable?) {
        // Codes outside the table, including 9, map to an empty message that is still logged.
        val e = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6, 7 and 8 are logged at error level with data cast to Throwable, so non-Throwable
        // data throws ClassCastException there; every other code is logged at debug level and data
        // is ignored.
        if (resultCode != 6 && resultCode != 7 && resultCode != 8) {
            Log.d("ProfileInstaller", e)
        } else {
            Log.e("ProfileInstaller", e, data as Throwable?)
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun e(algorithm: String, provider: Provider?): Any {
        // With a null provider the registered providers are searched in the normal JCA order;
        // otherwise only the given provider is asked, and an algorithm it lacks throws
        // NoSuchAlgorithmException.
        return if (provider == null) KeyFactory.getInstance(algorithm) else KeyFactory.getInstance(algorithm, provider)
    }

    override fun f(o: Any?) {}

    override fun g(context: Context, name: String, versions: A3.a_2): g_2 {
        val result = g_2()
        result.a = versions.c(context, name)
        val remote = versions.f(context, name, true)
        result.b = remote
        val local = result.a
        // When both versions are 0 the comparison result is 0, which marks the case where neither
        // side reported a version.
        if (local == 0 && remote == 0) {
            result.c = 0
            return result
        }
        // Any other pair gives -1 when local is at least remote and 1 only when remote is higher;
        // for example local 3 and remote 5 give 1, and 5 and 5 give -1.
        result.c = if (local >= remote) -1 else 1
        return result
    }

    override fun h(feature: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean {
        return false
    }

    override fun i() {
        throw UnsupportedOperationException()
    }

    override fun j(listener: i) {
        // The listener is notified at once on registration, while p ignores registration entirely.
        listener.b()
    }

    override fun k(): Int {
        return MediaCodecList.getCodecCount()
    }

    override fun l(): Long {
        throw NoSuchElementException()
    }

    override fun m(retriever: MediaMetadataRetriever, o: Any) {
        // o must be a ParcelFileDescriptor; any other type throws ClassCastException before the
        // retriever is touched.
        retriever.setDataSource((o as ParcelFileDescriptor).fileDescriptor)
    }

    override fun next(): Boolean {
        return false
    }

    override fun o(feature: String, mimeType: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean {
        // Only the pair of feature "secure-playback" and MIME type "video/avc" is reported as
        // required; the same feature with "video/hevc" returns false.
        return "secure-playback" == feature && "video/avc" == mimeType
    }

    override fun p(listener: i) {}

    override fun q(): Boolean {
        return false
    }

    override fun r(o: Any?): Any? {
        return null
    }

    override fun s(configuration: G1.c_2): G1.e {
        // The configuration fields are read by casting: d is an optional name, e_2 must be a
        // G1.b_2 and c must be a Context, or ClassCastException is thrown. Together with a and b
        // they are passed unchanged to H1.i.
        val name = configuration.d as String?
        val callback = configuration.e_2 as G1.b_2
        val context = configuration.c as Context
        return H1.i(context, name, callback, configuration.a, configuration.b)
    }

    override fun t(number: Number): Any {
        // Converting through toString keeps the decimal text form, so the Double 0.1 becomes
        // exactly 0.1 rather than its binary expansion; NaN or infinity produce text that
        // BigDecimal rejects with NumberFormatException.
        return BigDecimal(number.toString())
    }

    override fun u(value: A_2) {
        throw UnsupportedOperationException()
    }

    override fun v(value: Boolean): Any {
        // true maps to 1 and false to 0, both with scale 0.
        return BigDecimal(if (value) 1 else 0)
    }

    override fun w(temporal: k_2): Any? {
        // Category 12 uses only the n_2.a lookup and treats a U7.p result as absent. Every other
        // category returns the n_2.a result and falls back to the n_2.e lookup when that result is
        // null.
        when (category) {
            12 -> {
                val zone = temporal.h(n_2.a) as U7.o_2?
                return if (zone == null || zone is U7.p) null else zone
            }
            else -> {
                val zone = temporal.h(n_2.a) as U7.o_2?
                return zone ?: temporal.h(n_2.e) as U7.o_2?
            }
        }
    }

    override fun x() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    @Throws(IOException::class)
    override fun z(extractor: MediaExtractor, o: Any) {
        // Like m, this requires o to be a ParcelFileDescriptor and propagates IOException from
        // setDataSource.
        extractor.setDataSource((o as ParcelFileDescriptor).fileDescriptor)
    }

    companion object {
        // The log methods pass the call on to every planted tree
        @JvmStatic
        fun logVerbose(vararg args: Any?) {
            for (tree in e8.a_2.b) {
                tree.logVerbose(*args)
            }
        }

        @JvmStatic
        fun logDebug(vararg args: Any?) {
            for (tree in e8.a_2.b) {
                tree.logDebug(*args)
            }
        }

        @JvmStatic
        fun logInfo(vararg args: Any?) {
            for (tree in e8.a_2.b) {
                tree.logInfo(*args)
            }
        }

        @JvmStatic
        fun logWarning(vararg args: Any?) {
            for (tree in e8.a_2.b) {
                tree.logWarning(*args)
            }
        }

        /**
         * Deletes text around a collapsed selection, widening the range to cover any [s_2] spans it touches.
         *
         * @return true if text was deleted
         */
        @JvmStatic
        fun deleteSurroundingText(
            inputConnection: InputConnection,
            editable: Editable?,
            beforeLength: Int,
            afterLength: Int,
            inCodePoints: Boolean,
        ): Boolean {
            if (editable == null || beforeLength < 0 || afterLength < 0) {
                return false
            }
            val selectionStart = Selection.getSelectionStart(editable)
            val selectionEnd = Selection.getSelectionEnd(editable)
            // Only a collapsed cursor is handled. No selection (-1) or a selected range returns
            // false without editing.
            if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
                return false
            }
            var start: Int
            var end: Int
            if (inCodePoints) {
                // Step back by code points; an unpaired surrogate makes the range invalid
                start = selectionStart
                // Walking backwards, one code point is either a single non-surrogate char or a low
                // surrogate followed by its high surrogate. Example: for text "a" plus one
                // surrogate pair with the cursor at 3 and beforeLength 1, the loop passes the low
                // surrogate at 2 and then the high surrogate at 1, leaving start at 1.
                var remainingBefore = Math.max(beforeLength, 0)
                if (start >= 0 && editable.length >= start && remainingBefore >= 0) {
                    var expectHigh = false
                    while (remainingBefore != 0) {
                        start--
                        if (start < 0) {
                            // Running past the beginning stops at 0, unless a low surrogate is
                            // still waiting for its high half; in that case the range is marked
                            // invalid.
                            start = if (expectHigh) -1 else 0
                            break
                        }
                        val ch = editable[start]
                        if (expectHigh) {
                            if (!Character.isHighSurrogate(ch)) {
                                start = -1
                                break
                            }
                            remainingBefore--
                            expectHigh = false
                        } else if (!Character.isSurrogate(ch)) {
                            remainingBefore--
                        } else if (Character.isHighSurrogate(ch)) {
                            // Meeting a high surrogate first when stepping back means it is
                            // unpaired, so the range is invalid.
                            start = -1
                            break
                        } else {
                            expectHigh = true
                        }
                    }
                } else {
                    start = -1
                }

                // Step forward by code points in the same way
                end = selectionEnd
                var remainingAfter = Math.max(afterLength, 0)
                val length = editable.length
                // The forward walk mirrors the backward one. A high surrogate advances end and
                // requires a low surrogate next. A lone low surrogate, or a high surrogate at the
                // very end, invalidates the range; reaching the end otherwise just stops early
                // with fewer code points consumed.
                if (end >= 0 && length >= end && remainingAfter >= 0) {
                    var expectLow = false
                    while (remainingAfter != 0) {
                        if (end >= length) {
                            if (expectLow) {
                                end = -1
                            }
                            break
                        }
                        val ch = editable[end]
                        if (expectLow) {
                            if (!Character.isLowSurrogate(ch)) {
                                end = -1
                                break
                            }
                            remainingAfter--
                            end++
                            expectLow = false
                        } else if (!Character.isSurrogate(ch)) {
                            remainingAfter--
                            end++
                        } else if (Character.isLowSurrogate(ch)) {
                            end = -1
                            break
                        } else {
                            end++
                            expectLow = true
                        }
                    }
                } else {
                    end = -1
                }
                // If either direction fails, the method aborts before any edit.
                if (start == -1 || end == -1) {
                    return false
                }
            } else {
                // In UTF-16 units the range is simply clamped to the text; for example, cursor 2
                // with beforeLength 5 gives start 0.
                start = Math.max(selectionStart - beforeLength, 0)
                end = Math.min(selectionEnd + afterLength, editable.length)
            }
            // Text is deleted only when getSpans finds at least one s_2 span in the range. The
            // range then grows to cover every such span completely, so a partly covered span is
            // removed whole; with no span, false is returned and the text is left unchanged.
            val spans = editable.getSpans(start, end, s_2::class.java)
            if (spans != null && spans.isNotEmpty()) {
                for (span in spans) {
                    val spanStart = editable.getSpanStart(span)
                    val spanEnd = editable.getSpanEnd(span)
                    start = Math.min(spanStart, start)
                    end = Math.max(spanEnd, end)
                }
                // Clamping to the text bounds keeps the delete call in range.
                val from = Math.max(start, 0)
                val to = Math.min(end, editable.length)
                // The deletion is wrapped in a batch edit so the connection reports it as a single
                // change.
                inputConnection.beginBatchEdit()
                editable.delete(from, to)
                inputConnection.endBatchEdit()
                return true
            }
            return false
        }

        @JvmStatic
        fun computeProjection(
            parameter: W_2,
            typeAttr: T6.a_2,
            typeParameterUpperBoundEraser: e,
            erasedUpperBound: z_2,
        ): Y_2 {
            val outVariance = k0_2.OUT_VARIANCE
            if (typeAttr == null) {
                return L_2(erasedUpperBound, outVariance)
            }
            var attr = typeAttr
            if (!attr.c) {
                attr = attr.b(T6.b_2.INFLEXIBLE)
            }
            val ordinal = attr.b.ordinal
            val invariant = k0_2.INVARIANT
            // Ordinals 0 and 1: if parameter.variance.e is false, the result is an invariant
            // projection of k7.e.e(parameter).n(). Otherwise an upper bound whose T() has
            // parameters gives an out-projection, and one without parameters delegates to h0_2.l.
            // Ordinal 2 gives an invariant projection of erasedUpperBound, and any other ordinal
            // throws.
            return when (ordinal) {
                0, 1 -> if (!parameter.variance.e) {
                    L_2(k7.e.e(parameter).n(), invariant)
                } else if (erasedUpperBound.T().parameters.isNotEmpty()) {
                    L_2(erasedUpperBound, outVariance)
                } else {
                    h0_2.l(parameter, attr)
                }
                2 -> L_2(erasedUpperBound, invariant)
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }
}

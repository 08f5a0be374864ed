/*
 * Packs many unrelated callbacks into one class; the kind given to the constructor selects what
 * several of the overrides do, while the others ignore it. TypeConverterFactory creates kinds 0 to
 * 2, which steer C in turning Dates, Maps and other values into strings. Kinds 25 and 26 make
 * apply convert a Bundle into an o0.b_2 and back again, using one shared set of keys. Apart from
 * kind, the only state touched is the shared AnalyticsConfig.clientKey array, written by
 * onComplete.
 */
package app.network

import K0.n_2
import a8.j_2
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.analytics.AnalyticsConfig
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.google.firebase.messaging.reporting.MessagingClientEventExtension
import com.google.firebase.platforminfo.LibraryVersionComponent
import com.eltarix.kshop.api.applySingleAsyncTransform
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.sentry.j1_2
import io.sentry.r0_2
import io.sentry.r2_2
import java.io.ByteArrayOutputStream
import java.util.Date
import java.util.Objects
import json.GsonHolder
import json.MapSerializer
import logging.AppLogger

class ValueHandler(val kind: Int) : j_2<Any, Any?>, LibraryVersionComponent.VersionExtractor<Any?>, U2.e, P3.a_2, H5.m_2, Y0.g_2, u4.f_2, K0.q_2, OnCompleteListener<String>, ActivityResultCallback<ActivityResult>, OnApplyWindowInsetsListener, r0_2, j1_2 {
    /**
     * Kind 0 divides milliseconds by 1000, truncating toward zero, so 1,999 ms gives "1" and
     * -1,500 ms gives "-1". Kind 1 hands the map to MapSerializer, and every other kind, including
     * 2, uses GsonHolder.toJson. A value whose type does not match kind 0 or 1 throws
     * ClassCastException.
     */
    override fun C(value: Any): Any? {
        return when(kind){
            0 -> {
                val date = value as Date
                (date.time / 1000).toString()
            }
            1 -> {val map = value as Map<*, *>
                MapSerializer.serialize(map)
            }
            else ->GsonHolder.toJson(value)
        }
    }
    override fun a(value: r2_2) {
    }

    /**
     * Each branch casts input to the type its kind expects, so a mismatched input throws
     * ClassCastException; kind 13 only casts and returns the same object.
     */
    override fun apply(input: Any?): Any? {
        return when(kind) {
            7 -> DataTransportCrashlyticsReportSender.a(input as CrashlyticsReport)
            10 -> (input as MessagingClientEventExtension).toByteArray()
            13 -> input as e1.q_2
            25 -> {
                // Rebuilds an o0.b_2 from a Bundle laid out the way kind 26 writes it; most
                // missing keys fall back to null or a fixed default rather than failing.
                val bundle = input as Bundle
                var text: CharSequence? = bundle.getCharSequence(o0.b_2.r)
                // Spans are restored only when both the text and the span list exist; the text is
                // then replaced by a SpannableString that carries them.
                if (text != null) {
                    val rubySpans = bundle.getParcelableArrayList<Bundle>(o0.b_2.s)
                    if (rubySpans != null) {
                        SpannableString.valueOf(text).apply {
                            for (spanBundle in rubySpans) {
                                val start = spanBundle.getInt(o0.d_2.a)
                                val end = spanBundle.getInt(o0.d_2.b)
                                val flags = spanBundle.getInt(o0.d_2.c)
                                // A span bundle without the type key gets -1. Like any type other
                                // than 1, 2 or 3, that matches no branch, and the span is skipped.
                                val spanTypeValue = spanBundle.getInt(o0.d_2.d, -1)
                                val spanValues = spanBundle.getBundle(o0.d_2.e)

                                when (spanTypeValue) {
                                    1 -> {
                                        // Types 1 and 2 need their values bundle: a missing one
                                        // throws NullPointerException at !!, and for type 1 a
                                        // missing string is rejected by requireNonNull.
                                        val rubySpanBundle = spanValues!!
                                        val rubyText = rubySpanBundle.getString(o0.g_2.c)
                                        setSpan(
                                            o0.g_2(Objects.requireNonNull(rubyText), rubySpanBundle.getInt(o0.g_2.d)),
                                            start,
                                            end,
                                            flags
                                        )
                                    }
                                    2 -> {
                                        val emphasisSpanBundle = spanValues!!
                                        setSpan(
                                            o0.h(
                                                emphasisSpanBundle.getInt(o0.h.d),
                                                emphasisSpanBundle.getInt(o0.h.e),
                                                emphasisSpanBundle.getInt(o0.h.f)
                                            ),
                                            start,
                                            end,
                                            flags
                                        )
                                    }
                                    3 -> setSpan(o0.e(), start, end, flags)
                                }
                            }
                        }.also { text = it }
                    }
                }

                val textAlignment = bundle.getSerializable(o0.b_2.t) as Layout.Alignment?
                val multiRowAlignment = bundle.getSerializable(o0.b_2.u) as Layout.Alignment?
                val bitmapFromBundle = bundle.getParcelable<Bitmap>(o0.b_2.v)
                // A Bitmap parcelable is used first; otherwise the bytes under key w are decoded.
                // The result stays null when neither is present or the bytes cannot be decoded.
                val bitmap = bitmapFromBundle ?: bundle.getByteArray(o0.b_2.w)?.let { byteArray ->
                    BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                }
                // Keys x and y are read only as a pair: if either is missing, both get defaults,
                // so a Bundle holding only x yields Int.MIN_VALUE and -3.4028235E38f.
                val verticalType = if (bundle.containsKey(o0.b_2.x) && bundle.containsKey(o0.b_2.y))
                    bundle.getInt(o0.b_2.y) else Int.MIN_VALUE
                val verticalTypeValue = if (bundle.containsKey(o0.b_2.x) && bundle.containsKey(o0.b_2.y))
                    bundle.getFloat(o0.b_2.x) else -3.4028235E38f
                val line = if (bundle.containsKey(o0.b_2.z)) bundle.getInt(o0.b_2.z) else Int.MIN_VALUE
                val lineType = if (bundle.containsKey(o0.b_2.A)) bundle.getFloat(o0.b_2.A) else -3.4028235E38f
                val lineAnchor = if (bundle.containsKey(o0.b_2.B)) bundle.getInt(o0.b_2.B) else Int.MIN_VALUE
                // Keys D and C form a second such pair, for the float and the int passed as
                // position and positionAnchor.
                val position = if (bundle.containsKey(o0.b_2.D) && bundle.containsKey(o0.b_2.C)) bundle.getFloat(o0.b_2.D) else -3.4028235E38f
                val positionAnchor = if (bundle.containsKey(o0.b_2.D) && bundle.containsKey(o0.b_2.C)) bundle.getInt(o0.b_2.C) else Int.MIN_VALUE
                val textSizeType = if (bundle.containsKey(o0.b_2.E)) bundle.getFloat(o0.b_2.E) else -3.4028235E38f
                val textSize = if (bundle.containsKey(o0.b_2.F)) bundle.getFloat(o0.b_2.F) else -3.4028235E38f
                // Without key G the color falls back to Color.BLACK, and windowColorSet is false
                // even when H holds true.
                val windowColor = if (bundle.containsKey(o0.b_2.G)) bundle.getInt(o0.b_2.G) else Color.BLACK
                val windowColorSet = bundle.containsKey(o0.b_2.G) && bundle.getBoolean(o0.b_2.H, false)
                val shearDegrees = if (bundle.containsKey(o0.b_2.I)) bundle.getInt(o0.b_2.I) else Int.MIN_VALUE
                val verticalPosition = if (bundle.containsKey(o0.b_2.J)) bundle.getFloat(o0.b_2.J) else 0f

                // Arguments follow the constructor's order, not the order of reading: the float
                // from x comes before the int from y, and the int from C comes before the float
                // from D.
                o0.b_2(
                    text,
                    textAlignment,
                    multiRowAlignment,
                    bitmap,
                    verticalTypeValue,
                    verticalType,
                    line,
                    lineType,
                    lineAnchor,
                    positionAnchor,
                    position,
                    textSizeType,
                    textSize,
                    windowColorSet,
                    windowColor,
                    shearDegrees,
                    verticalPosition
                )
            }
            // Writes an o0.b_2 into a new Bundle under the keys that kind 25 reads back.
            26 -> {
                val cue = input as o0.b_2
                Bundle().apply {
                    if (cue.a != null) {
                        putCharSequence(o0.b_2.r, cue.a)
                        val cueText = cue.a
                        // Only Spanned text has its spans exported; other CharSequence text is
                        // stored without them, and null text stores no text key at all.
                        if (cueText is Spanned) {
                            val rubySpans = cueText.getSpans(0, cueText.length, o0.g_2::class.java)
                            val textEmphasisSpans = cueText.getSpans(0, cueText.length, o0.h::class.java)
                            val underlineSpans = cueText.getSpans(0, cueText.length, o0.e::class.java)
                            // Spans are gathered per class and tagged with the codes kind 25
                            // switches on: o0.g_2 as 1, o0.h as 2 and o0.e as 3. Each one goes to
                            // o0.d_2.a with cueText and its values, and o0.e spans carry no
                            // values.
                            val resultList = mutableListOf<Bundle>()

                            for (span in rubySpans) {
                                val spanValues = Bundle()
                                spanValues.putString(o0.g_2.c, span.a)
                                spanValues.putInt(o0.g_2.d, span.b)
                                resultList.add(o0.d_2.a(cueText, span, 1, spanValues))
                            }

                            for (span in textEmphasisSpans) {
                                val spanValues = Bundle()
                                spanValues.putInt(o0.h.d, span.a)
                                spanValues.putInt(o0.h.e, span.b)
                                spanValues.putInt(o0.h.f, span.c)
                                resultList.add(o0.d_2.a(cueText, span, 2, spanValues))
                            }

                            for (span in underlineSpans) {
                                resultList.add(o0.d_2.a(cueText, span, 3, null))
                            }

                            // The list is stored only when a span was found, so a Spanned text
                            // without these spans reads back with no span restoration.
                            if (resultList.isNotEmpty()) {
                                putParcelableArrayList(o0.b_2.s, ArrayList(resultList))
                            }
                        }
                    }
                    // The remaining fields are written unconditionally, so kind 25 finds every one
                    // of these keys and none of its fallbacks apply. For example, key G is always
                    // present, which lets H decide windowColorSet.
                    putSerializable(o0.b_2.t, cue.b)
                    putSerializable(o0.b_2.u, cue.c)
                    putFloat(o0.b_2.x, cue.e)
                    putInt(o0.b_2.y, cue.f)
                    putInt(o0.b_2.z, cue.g)
                    putFloat(o0.b_2.A, cue.h)
                    putInt(o0.b_2.B, cue.i)
                    putInt(o0.b_2.C, cue.n)
                    putFloat(o0.b_2.D, cue.o)
                    putFloat(o0.b_2.E, cue.j)
                    putFloat(o0.b_2.F, cue.k)
                    putBoolean(o0.b_2.H, cue.l)
                    putInt(o0.b_2.G, cue.m)
                    putInt(o0.b_2.I, cue.p)
                    putFloat(o0.b_2.J, cue.q)
                    // A bitmap is stored as PNG bytes under key w, not as a parcelable; PNG is
                    // lossless, so the quality argument of 0 is ignored.
                    cue.d?.let {
                        val byteArrayOutputStream = ByteArrayOutputStream()
                        p0.a_2.i(it.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream))
                        putByteArray(o0.b_2.w, byteArrayOutputStream.toByteArray())
                    }
                }
            }
            else -> {
                // Any other kind reads field b of an h1.a_2 and returns 0 in place of
                // -9223372036854775807; all other values are returned unchanged.
                val time = (input as h1.a_2).b
                if (time == -9223372036854775807L) 0L else time
            }
        }
    }

    /**
     * Returns true only for two fixed triples of id0, id1 and id2, each with its own required id3;
     * version 2 waives the id3 check. With ids 67, 79, 77, 78 this returns false at version 1 and
     * true at version 2.
     */
    override fun b(version: Int, id0: Int, id1: Int, id2: Int, id3: Int): Boolean {
        return (id0 == 67 && id1 == 79 && id2 == 77 && (id3 == 77 || version == 2)) || (id0 == 77 && id1 == 76 && id2 == 76 && (id3 == 84 || version == 2))
    }

    /**
     * Kind 14 returns a one-element array holding an e1.m_2 built from h1.g_2.y and 16; every
     * other kind returns one holding a new f1.d_2.
     */
    override fun c(): Array<n_2> {
        return when(kind){
            14 -> arrayOf<n_2>(e1.m_2(h1.g_2.y,16))
            else -> arrayOf<n_2>(f1.d_2())
        }
    }

    /**
     * Ignores kind: every instance applies the same applySingleAsyncTransform.
     */
    override fun d(source: Single<Any>): SingleSource<Any> {
        return source.applySingleAsyncTransform()
    }

    override fun e(): Any? {
        return null
    }

    /**
     * Kinds 3, 4 and 5 give the min SDK, target SDK and installer package; every other kind gives an
     * empty value. The context must be a non-null Context.
     */
    override fun extract(context: Any?): String {
        return when(kind){
            // Kinds 3 and 4 turn a null applicationInfo into an empty string, and kind 5 does the
            // same when no installer package name is recorded.
            3 -> (context as Context).applicationInfo?.minSdkVersion?.toString() ?: ""
            4 -> (context as Context).applicationInfo?.targetSdkVersion?.toString() ?: ""
            5 -> (context as Context).packageManager.getInstallerPackageName(context.packageName) ?: ""
            else -> ""
        }
    }

    override fun onActivityResult(result: ActivityResult) {
    }

    override fun onComplete(task: Task<String>) {
        // The result is stored only when the task succeeded; otherwise clientKey[0] keeps its old value.
        if(task.isSuccessful){
            // Slot 0 of the shared clientKey array is overwritten on each successful completion,
            // so readers see the latest result.
            AnalyticsConfig.clientKey[0] = task.result
            AppLogger.log(arrayOf<Any>())
        }
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // All branches, 18 to 23 and the default, act alike: the view's padding is replaced by the
        // insets for type mask 519. The same insets are then returned, so they travel on
        // unconsumed.
        when(kind){
            18 -> {
                val insetsCompat = insets.getInsets(519)

                v.setPadding(insetsCompat.left,insetsCompat.top,insetsCompat.right,insetsCompat.bottom)
            }
            19 -> {
                val insetsCompat = insets.getInsets(519)

                v.setPadding(insetsCompat.left,insetsCompat.top,insetsCompat.right,insetsCompat.bottom)
            }
            20 -> {
                val insetsCompat = insets.getInsets(519)

                v.setPadding(insetsCompat.left,insetsCompat.top,insetsCompat.right,insetsCompat.bottom)
            }
            21 -> {
                val insetsCompat = insets.getInsets(519)

                v.setPadding(insetsCompat.left,insetsCompat.top,insetsCompat.right,insetsCompat.bottom)
            }
            22 -> {
                val insetsCompat = insets.getInsets(519)

                v.setPadding(insetsCompat.left,insetsCompat.top,insetsCompat.right,insetsCompat.bottom)
            }
            23 -> {
                val insetsCompat = insets.getInsets(519)

                v.setPadding(insetsCompat.left,insetsCompat.top,insetsCompat.right,insetsCompat.bottom)
            }
            else -> {
                val insetsCompat = insets.getInsets(519)

                v.setPadding(insetsCompat.left,insetsCompat.top,insetsCompat.right,insetsCompat.bottom)
            }
        }
        return insets
    }

    override fun then(task: Task<*>): Any? {
        // The task itself is never read; only kind decides the returned value.
        return when(kind){
            // Kind 8 gives the library's fallback-to-bind code; every other kind gives success (-1).
            8 -> 403
            else -> -1
        }
    }
}

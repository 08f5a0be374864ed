/*
 * Wraps one value whose role depends on the constructor and kind: a delegate ResultObserver, a
 * SparseBooleanArray being filled, a main-looper Handler, a CancellationSignal or a
 * DirectionAlgorithm. Observer callbacks forward to the delegate and turn an unsuccessful
 * Response2 into an HttpException. The one disposed flag means something different per role: a
 * finished observer, a used builder, a cancelled signal, a default RTL answer or a recycling
 * guard. Each method casts value to its own type, so only methods that match how the instance was
 * built may be called.
 */
package app.core

import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.util.SparseBooleanArray
import handlers.MessageCallback
import io.reactivex.exceptions.CompositeException
import media.FlagBits
import network.Response2
import playback.Checks
import plugins.ErrorHooks
import reactive.ResultObserver
import resources.RecyclableResource
import retrofit2.adapter.rxjava2.HttpException
import subscriptions.SubscriptionHandle
import support.FatalErrors
import text.DirectionAlgorithm
import text.DirectionHeuristics

class ObserverWrapper : ResultObserver {
    var kind: Int
    var value: Any? = null

    constructor(kind: Int, value: Any?) {
        this.kind = kind
        this.value = value

    }


    var disposed: Boolean = false

    constructor(value: Any?, disposed: Boolean, kind: Int) {
        this.kind = kind
        this.value = value
        this.disposed = disposed

    }

    /**
     * Only kinds 6 and 8 create a value here; any other kind leaves value null.
     */
    constructor(kind: Int) {
        this.kind = kind
        this.value = when (kind) {
            6 -> {
                SparseBooleanArray()
            }
            8 -> {
                val handlerCallback = MessageCallback(1)
                Handler(
                    Looper.getMainLooper(),
                    handlerCallback
                )
            }

            else -> {
                null
            }
        }
    }

    override fun onSubscribe(handle: SubscriptionHandle) {
        (value as ResultObserver).onSubscribe(handle)
    }

    /**
     * Suppressed once onSuccess has delivered an HttpException, so completion never follows that
     * error.
     */
    override fun onComplete() {
        if (!disposed) {
            (value as ResultObserver).onComplete()
        }
    }

    fun addKey(i: Int) {
        Checks.checkState((!disposed))
        (value as SparseBooleanArray).append(i, true)
    }

    /**
     * Wraps the array itself in FlagBits, then marks this builder used, so any later addKey or
     * build fails checkState.
     */
    fun build(): FlagBits {
        Checks.checkState((!disposed))
        disposed = true
        return FlagBits(value as SparseBooleanArray)
    }

    /**
     * The first caller claims cancellation under the lock, and later callers return at once.
     * cancel runs outside the lock, and notifyAll wakes waiters on this object whether cancel
     * returns or throws.
     */
    fun cancelSignal() {
        val signal: CancellationSignal? = synchronized(this) {
            if (disposed)
                return


            disposed = true
            value as CancellationSignal?
        }
        if (signal != null)
        {
            try { signal.cancel()  }
            catch (th: Throwable) {
                synchronized(this)
                { (this as java.lang.Object).notifyAll() }
                throw th
            }
        }
        synchronized(this)
        { (this as java.lang.Object).notifyAll() }
    }

    /**
     * Here disposed holds the answer detectRtl gives when there is no algorithm or no strong
     * character decides.
     */
    constructor(algorithm: DirectionAlgorithm, defaultIsRtl: Boolean) : this(1, algorithm) {
        disposed = defaultIsRtl




    }
    constructor(descriptors: List<*>, disposed: Boolean) {
        this.kind = 2
        value = descriptors
        this.disposed = disposed
    }

    constructor(disposed: Boolean, array: Array<String>) {
        this.kind = 5
        this.disposed = disposed
       this.value = array
    }

    /**
     * An error that arrives after disposed was set is not forwarded; it becomes the cause of an
     * AssertionError passed to ErrorHooks.
     */
    override fun onError(e: Throwable?) {
         if (!disposed) {
           ( value as ResultObserver).onError(e)

      } else {
            val assertionError = AssertionError("This should never happen! Report as a bug with the full stacktrace.")
            assertionError.initCause(e)
            ErrorHooks.onError(assertionError)
        }
    }

   /**
    * A successful raw response forwards only its body. Otherwise disposed is set before the
    * HttpException goes out, so later onComplete or onError calls skip the delegate; if the
    * delegate throws, fatal errors propagate and others are reported with the HttpException in a
    * CompositeException.
    */
   override fun onSuccess(o: Any?) {
       val response = o as Response2
          if (response.raw.isSuccessful) {
           ( value as ResultObserver).onSuccess(response.body)
       } else {
            disposed = true
            val httpException: HttpException =
                HttpException(response)
            try {
                (value as ResultObserver).onError(httpException)
            } catch (th: Throwable) {
                 FatalErrors.throwIfFatal(th )
                ErrorHooks.onError(
                    CompositeException(httpException, th )
                )
            }
        }
    }

    fun isDisposed(): Boolean {
        return disposed
    }

    /**
     * The first strong character within length decides. For "abc", 'a' is LEFT_TO_RIGHT (0), so
     * state becomes 1 and false is returned; a Hebrew letter is RIGHT_TO_LEFT (1), giving true;
     * "123" has only weak characters, so the stored default is returned. A null text, a negative
     * length or a length past the text throws.
     */
    fun detectRtl(length: Int, charSequence: CharSequence?): Boolean {
        var rtl: Boolean = true

        if ((charSequence == null) || length < 0 || charSequence.length - length < 0) {
            throw java.lang.IllegalArgumentException()
        }
        if ((value as DirectionAlgorithm?) == null) {
            return isDisposed()
        }
        // 0 = right-to-left found, 1 = left-to-right found, 2 = still undecided
        var state: Int = 2
        var index: Int = 0
        while (index < length) {
            if (state != 2) {
                break
            }
            val directionality: Byte = java.lang.Character.getDirectionality(charSequence[index])
            val firstStrong: ObserverWrapper = DirectionHeuristics.FIRST_STRONG

            when (directionality.toInt()) {
                1, 2 -> state = 0
                0, 14, 15 -> state = 1
                16, 17 -> state = 0
                else -> state = 2
            }
            index++
        }
        when (state) {
            0 -> return rtl
            1 -> return false
            else -> return isDisposed()
        }
    }

    /**
     * When neither busy nor forced, the resource is recycled here with disposed held true, so a
     * nested call from recycle (the lock is reentrant) is posted to the Handler as message 1
     * instead.
     */
    @Synchronized
    fun dispatchMessage(resource: RecyclableResource, force: Boolean) {
        if (!disposed && !force) {
            disposed = true
            resource.recycle()
            disposed = false
        } else {
                           (value as Handler)
                .obtainMessage(1, resource)
                .sendToTarget()

        }
    }

    /**
     * Only kind 7 overrides the text: FALL_THROUGH when disposed, otherwise the value's string.
     */
    override fun toString(): String {
        when (kind) {
            7 ->{
                return ( if (disposed) "FALL_THROUGH"     else value.toString() )
            }

        }
        return super.toString()
    }
}

/*
 * Adapts a Consumer to an RxJava Single observer: success goes to the consumer, errors are only
 * logged, and dispose is passed on to the subscription saved in onSubscribe.
 */
package observers

import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import logging.AppLogHolder

/** Hands a single's value to [onNext]; disposing it cancels the request. */
class ResultObserver(private val onNext: Consumer<Any>) : SingleObserver<Any>, Disposable {
    private var upstream: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        upstream = d
    }

    override fun onSuccess(value: Any) = onNext.accept(value)

    override fun onError(e: Throwable) = AppLogHolder.bridge.logError(e)

    override fun dispose() {
        upstream?.dispose()
    }

    /**
     * Before onSubscribe there is no upstream, so this is false and dispose does nothing.
     */
    override fun isDisposed(): Boolean = upstream?.isDisposed ?: false
}

package app.notice

import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlin.jvm.internal.Lambda

/**
 * Creates the CompositeDisposable that a [PushAgreeViewModel] keeps its subscriptions in.
 */
object CompositeDisposableFactory : Lambda<CompositeDisposable>(0), Function0<CompositeDisposable> {
    /**
     * Returns a new, empty container on every call; the caller keeps the one it gets.
     */
    override fun invoke(): CompositeDisposable = CompositeDisposable()
}

/*
 * Global RxJava error handler: it unwraps an UndeliverableException to its cause, drops I/O,
 * socket and interrupt errors, passes NullPointerException, IllegalArgumentException and
 * IllegalStateException to the current thread's uncaught handler, and logs anything else with the
 * original throwable.
 */
package com.eltarix.kshop

import logging.Logger
import io.reactivex.exceptions.UndeliverableException
import java.io.IOException
import java.net.SocketException

object RxErrorHandler : (Throwable) -> Unit {
    /**
     * RxJava 2 전역 에러 핸들러
     */
    override fun invoke(o: Throwable) {
        var e: Throwable? = o
        if(e is UndeliverableException) {
            // The cause can be null; then no check below matches and the error is only logged.
            e = e.cause
        }
        if (e is IOException || e is SocketException) {
            return
        }
        if (e is InterruptedException) {
            return
        }
        if ((e is NullPointerException) || (e is IllegalArgumentException)) {
            // If the thread has no uncaught handler, the safe call skips this and the error is
            // dropped silently.
            Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(
                Thread.currentThread(),
                e
            )
            return
        }
        if (e is IllegalStateException) {
            Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(
                Thread.currentThread(),
                e
            )
            return
        }
        Logger.w("KShopApplication:onCreate Undeliverable exception received, not sure what to do", o)
    }
}

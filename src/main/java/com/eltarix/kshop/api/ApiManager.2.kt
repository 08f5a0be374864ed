package com.eltarix.kshop.api

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.core.SingleTransformer
import io.reactivex.rxjava3.kotlin.Flowables
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import retrofit2.HttpException

const val CONNECT_TIMEOUT = "CONNECT_TIMEOUT"
const val READ_TIMEOUT = "READ_TIMEOUT"
const val EMPTY_COOKIE = "EMPTY_COOKIE"
/**
 * With the zip below, retry counts 0 and 1 resubscribe and count 2 fails, so the source runs at
 * most three times.
 */
const val MAX_RETRIES: Long = 2
const val DEFAULT_INTERVAL: Long = 1

val TIMEOUT = { t: Throwable -> t is SocketTimeoutException }
/**
 * SocketTimeoutException is an IOException, so this also matches everything TIMEOUT does.
 */
val NETWORK = { t: Throwable -> t is IOException }
/**
 * Any status above 300 matches, including 4xx responses.
 */
val SERVICE_UNAVAILABLE = { t: Throwable -> t is HttpException && t.code() > 300 }

/**
 * Retries the upstream single while the error matches at least one of [predicates],
 * waiting [interval] between attempts, at most [maxRetries] times. After that the
 * error is handed to [resumeNext].
 */
fun <T> applyRetryPolicy(
    predicates: Array<(Throwable) -> Boolean> = arrayOf(TIMEOUT, NETWORK, SERVICE_UNAVAILABLE),
    maxRetries: Long = MAX_RETRIES,
    interval: Long = DEFAULT_INTERVAL,
    unit: TimeUnit = TimeUnit.SECONDS,
    resumeNext: (Throwable) -> SingleSource<T>
): SingleTransformer<T, T> = SingleTransformer { single ->
    single.retryWhen { attempts ->
        Flowables.zip(
            attempts.map { error ->
                // errors no predicate accepts are not retried
                if (predicates.count { it.invoke(error) } <= 0) {
                    // Throwing ends the retry stream with this error, so the single fails at once
                    // and goes to resumeNext.
                    throw error
                }
                // Each error is paired with the next index, which is the retry count; the wait
                // starts only once the error has arrived.
                error
            },
            Flowable.rangeLong(0, Long.MAX_VALUE)
        ).concatMap { (error, retryCount) ->
            if (retryCount >= maxRetries) throw error
            Flowable.timer(interval, unit)
        }
    }.onErrorResumeNext(resumeNext)
}

/**
 * Work runs on the IO pool and results arrive on the Android main thread.
 */
fun <T> applySingleAsync(): SingleTransformer<T, T> = SingleTransformer { observable ->
    observable
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}

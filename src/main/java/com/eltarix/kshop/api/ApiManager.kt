/*
 * Builds the API service on an OkHttp client and provides Rx transformers for retrying and
 * threading single results. Callers can put CONNECT_TIMEOUT, READ_TIMEOUT or EMPTY_COOKIE headers
 * on a request. The interceptor turns them into per-call timeouts and cookie behaviour, strips
 * them, then adds the WebView cookie and user agent before the request proceeds. apiService builds
 * a fresh client and service on every call and stores the service. applyRetryPolicy and
 * applySingleAsync are transformers that callers compose onto their Singles.
 */
package com.eltarix.kshop.api

import android.text.TextUtils
import android.webkit.CookieManager
import com.google.gson.Gson
import config.AppConfig
import logging.AppLogHolder
import rest.ServiceBuilder
import restcall.CallAdapterFactory
import restgson.GsonConverter
import java.util.Objects
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.core.SingleTransformer
import io.reactivex.rxjava3.kotlin.Flowables
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException
import java.net.SocketTimeoutException
import retrofit2.HttpException

/**
 * 네트워킹
 */
object ApiManager {
    /**
     * Overwritten on every apiService() call.
     */
    private lateinit var apiService: ApiService

    private val logging = HttpLoggingInterceptor().apply {
        // Level NONE keeps the logging interceptor in the chain while it logs nothing.
        level = HttpLoggingInterceptor.Level.NONE
    }

    private val interceptor: Interceptor = Interceptor { chain ->
        var request = chain.request()
        // Starts from the client defaults of 10000 ms and changes them only when a header is
        // present.
        var connectTimeout = chain.connectTimeoutMillis()
        var readTimeout = chain.readTimeoutMillis()
        val timeoutConnect = request.header("CONNECT_TIMEOUT")
        val timeoutRead = request.header("READ_TIMEOUT")
        val isEmptyCookie = request.header("EMPTY_COOKIE")
        var isEmptyCookieFlag = false

        if (!TextUtils.isEmpty(timeoutConnect)) {
            AppLogHolder.logger.log()
            // Header values are milliseconds, so "30000" gives a 30 s connect timeout. A
            // non-numeric value makes toInt throw inside the interceptor.
            connectTimeout = timeoutConnect!!.toInt()
        }
        if (!TextUtils.isEmpty(timeoutRead)) {
            AppLogHolder.logger.log()
            readTimeout = timeoutRead!!.toInt()
        }

        if (!TextUtils.isEmpty(isEmptyCookie)) {
            AppLogHolder.logger.log()
            // toBoolean is true only for "true" in any letter case; any other text leaves the
            // cookie in place.
            isEmptyCookieFlag = isEmptyCookie!!.toBoolean()
        }

        // header replaces any Cookie the caller set. With the flag on, the cookie is sent empty.
        // Otherwise it carries the CookieManager cookies for cookieUrl, or is empty when there are
        // none.
        val newBuilder = request.newBuilder()
            .header("Cookie", if(isEmptyCookieFlag) "" else CookieManager.getInstance().getCookie(
                AppConfig.cookieUrl
            ) ?: "")
            .header(
                "User-Agent",
                AppConfig.userAgent
            )
        // The control headers are removed so they never reach the server. The same emptiness
        // checks as above decide which ones to drop.
        if (!TextUtils.isEmpty(timeoutConnect)) {
            newBuilder.removeHeader("CONNECT_TIMEOUT")
        }
        if (!TextUtils.isEmpty(timeoutRead)) {
            newBuilder.removeHeader("READ_TIMEOUT")
        }
        if (!TextUtils.isEmpty(isEmptyCookie)) {
            newBuilder.removeHeader("EMPTY_COOKIE")
        }

        request = newBuilder.build()
        // The overrides apply only to this call's chain, not to the shared client.
        chain.withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
            .proceed(request)
    }

    /**
     * This is a builder, not a client, and apiService() builds a new client from it each time.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(10000, TimeUnit.MILLISECONDS)
        .readTimeout(10000, TimeUnit.MILLISECONDS)
        .writeTimeout(10000, TimeUnit.MILLISECONDS)
        .addInterceptor(interceptor)
        .addInterceptor(logging)

    private fun getApiBaseUrl(): String {
        if(AppConfig.isDebug) {
            return AppConfig.apiBaseUrl
        }
        return AppConfig.apiBaseUrl
    }

    /**
     * Registers the Gson converter and the CallAdapterFactory on a new builder before creating the
     * service.
     */
    fun apiService() : ApiService {
        val retrofitBuilder = ServiceBuilder()
        retrofitBuilder.baseUrl(getApiBaseUrl())
        retrofitBuilder.converterFactories.add(
            GsonConverter(
                Gson()
            )
        )
        retrofitBuilder.callAdapterFactories.add(CallAdapterFactory())
        retrofitBuilder.callFactory = Objects.requireNonNull(httpClient.build(), "client == null")
        apiService = retrofitBuilder.build().create(ApiService::class.java)
        return apiService
    }
}

/**
 * These constants match the header names the interceptor reads, so callers can add them to
 * requests.
 */
const val CONNECT_TIMEOUT = "CONNECT_TIMEOUT"
const val READ_TIMEOUT = "READ_TIMEOUT"
const val EMPTY_COOKIE = "EMPTY_COOKIE"
const val MAX_RETRIES: Long = 2
const val DEFAULT_INTERVAL: Long = 1

/**
 * A SocketTimeoutException is also an IOException, so TIMEOUT and NETWORK both match it.
 */
val TIMEOUT = { t: Throwable -> t is SocketTimeoutException }
val NETWORK = { t: Throwable -> t is IOException }
/**
 * For example, 404 and 503 both match.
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
                    // Throwing here ends the retry stream with this error, which then goes to
                    // resumeNext.
                    throw error
                }
                // Each error is paired with the next index, which is the retry count; the wait
                // starts only once the error has arrived.
                error
            },
            Flowable.rangeLong(0, Long.MAX_VALUE)
        ).concatMap { (error, retryCount) ->
            if (retryCount >= maxRetries) throw error
            // With maxRetries 2 and a 1 s interval, the first error gets index 0, waits 1 s and
            // resubscribes. The second error gets index 1 and waits again. The third gets index 2,
            // reaches the limit and is thrown, so the source runs at most three times.
            Flowable.timer(interval, unit)
        }
    }.onErrorResumeNext(resumeNext)
}

/**
 * Subscribes on the IO scheduler and delivers results on the Android main thread.
 */
fun <T> applySingleAsync(): SingleTransformer<T, T> = SingleTransformer { observable ->
    observable
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}

/*
 * Lazily creates two process-wide clients that share one header interceptor, one SDK interceptor
 * and the same https host; the second one also logs headers. Each is built through
 * RetrofitProvider on first access, so SdkConfig.hosts must be ready by then, and later host
 * changes are not picked up.
 */
package app.network

import a8.U_2
import lambdas.IndexedLambda
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import sdk.SdkConfig

object ClientFactory {

    val sdkInterceptor       by lazy { SdkInterceptor() }
    val headerInterceptor    by lazy { HeaderInterceptor() }
    val loggingInterceptor   by lazy { HttpLoggingInterceptor(IndexedLambda(28)).apply { level = HttpLoggingInterceptor.Level.HEADERS } }

    val retrofit: U_2 by lazy {
        val baseUrl = "https://" + SdkConfig.hosts.a()

        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(headerInterceptor)
            .addInterceptor(sdkInterceptor)

        RetrofitProvider.createRetrofit(baseUrl, okHttpClient)
    }

    val retrofitWithLogging: U_2 by lazy {
        val baseUrl = "https://" + SdkConfig.hosts.a()

        // Application interceptors run in the order they are added, so the logger, added last,
        // sees the KA header and whatever SdkInterceptor adds.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(headerInterceptor)
            .addInterceptor(sdkInterceptor)
            .addInterceptor(loggingInterceptor)

        RetrofitProvider.createRetrofit(baseUrl, okHttpClient)
    }
}

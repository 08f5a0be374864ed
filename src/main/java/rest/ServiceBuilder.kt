/*
 * Gathers Retrofit settings in mutable fields, then build() copies them into a new
 * Retrofit.Builder: the base URL, then the converter and call adapter factories in list order, and
 * the call factory only when one is set.
 */
package rest

import okhttp3.Call
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit

/** Collects a Retrofit's base URL, factories and call factory, then builds it. */
class ServiceBuilder {
    /**
     * baseUrl() must be called before build(), because Retrofit rejects an empty base URL.
     */
    private var baseUrl = ""
    val converterFactories = mutableListOf<Converter.Factory>()
    val callAdapterFactories = mutableListOf<CallAdapter.Factory>()
    var callFactory: Call.Factory? = null

    fun baseUrl(url: String) {
        baseUrl = url
    }

    fun build(): Retrofit = Retrofit.Builder().baseUrl(baseUrl).apply {
        converterFactories.forEach { addConverterFactory(it) }
        callAdapterFactories.forEach { addCallAdapterFactory(it) }
        callFactory?.let { callFactory(it) }
    }.build()
}

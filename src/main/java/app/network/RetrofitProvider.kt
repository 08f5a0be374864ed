/*
 * Assembles a U_2 for a base URL from an OkHttp builder, adding TypeConverterFactory and then a
 * converter factory made from GsonHolder.gson to the builder's list d. A null gson or client
 * aborts with NullPointerException.
 */
package app.network

import a8.T_2
import a8.U_2
import java.util.Objects
import json.GsonHolder
import okhttp3.OkHttpClient

object RetrofitProvider {

    fun createRetrofit(url: String, clientBuilder: OkHttpClient.Builder): U_2 {
        val builder = T_2()
        builder.a(url)
        val converterFactories = builder.d
        converterFactories.add(TypeConverterFactory())
        val gson = GsonHolder.gson ?: throw NullPointerException("gson == null")
        converterFactories.add(c8.a_2(gson))
        val client = clientBuilder.build()
        Objects.requireNonNull(client, "client == null")
        builder.b = client
        return builder.b()
    }
}

/*
 * Wraps the given Gson as Retrofit's converter factory for request and response bodies.
 */
package restgson

import com.google.gson.Gson
import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

fun GsonConverter(gson: Gson): Converter.Factory = GsonConverterFactory.create(gson)

/*
 * Gives Retrofit an RxJava 3 adapter whose calls run synchronously when subscribed.
 */
package restcall

import retrofit2.CallAdapter
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

fun CallAdapterFactory(): CallAdapter.Factory = RxJava3CallAdapterFactory.createSynchronous()

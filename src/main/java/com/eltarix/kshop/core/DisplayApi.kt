package com.eltarix.kshop.core

import android.os.Handler
import android.os.Looper
import config.AppConfig
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** The line's server APIs (DisplayService and its Rx and GA forms), on the app's chosen server. */
object DisplayApi {
    private fun <T> create(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(AppConfig.apiBaseUrl)
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(service)

    val service: DisplayService get() = create(DisplayService::class.java)
    val rx: DisplayServiceRx get() = create(DisplayServiceRx::class.java)
    val ga: DisplayServiceGa get() = create(DisplayServiceGa::class.java)
}

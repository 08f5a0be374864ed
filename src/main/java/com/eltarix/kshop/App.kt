/*
 * Sets up the process once at start: this Application subclass publishes itself through a
 * companion object, then starts the Insider, Firebase, ad-id, logging and activity-callback
 * services in onCreate. It installs a process-wide context initializer, with a guard so only the
 * first onCreate in the process does this. It then writes the Kakao SDK global settings and
 * registers that SDK's lifecycle observer through reflection. Last, it starts AppsFlyer with
 * conversion, deep-link and launch listeners. Other code reaches the running application through
 * App.instance or App.context.
 */
package com.eltarix.kshop

import android.content.Context
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import app.network.ValueHandler
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.kakao.sdk.common.model.ApplicationContextInfo
import com.kakao.sdk.common.model.ApprovalType
import com.kakao.sdk.common.model.SdkIdentifier
import com.kakao.sdk.common.model.ServerHosts
import com.kakao.sdk.user.AppLifecycleObserver
import com.eltarix.kshop.data.AppGlobalData
import com.useinsider.insider.Insider
import config.AppConfig
import handlers.ActivityCallbacks
import app.ui.handlers.AdIdSaver
import app.ui.handlers.AfDeepLinkListener
import app.ui.handlers.PushTokenSaver
import initializer.InitializerRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.ListenerRegistry
import logging.AppLogHolder
import sdkconfig.KakaoSdkConfig
import sdklog.SdkLogger
import sdkmodel.SdkKind
import startup.ContextInitializer
import startup.InitGuard

@Suppress("unused")
class App : KShopApplication() {

    /**
     * The instance is assigned at construction, before onCreate, so code that reads App.context
     * during startup does not hit an uninitialized lateinit.
     */
    init {
        instance = this
    }

    val appGlobalData = AppGlobalData()
    var isReady = false
    var isAppExist = false

    override fun onCreate() {
        super.onCreate()

        Insider.Instance.init(this, AppConfig.insiderKey)

        // Getting the token is asynchronous, and PushTokenSaver runs only on success; a failed
        // fetch is dropped with no retry here.
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { PushTokenSaver(it) }

        FirebaseAnalytics.getInstance(this)
            .appInstanceId
            .addOnCompleteListener(ValueHandler(16))

        // This scope runs on the main dispatcher and is not tied to any lifecycle, so the save is
        // never cancelled.
        CoroutineScope(Dispatchers.Main).launch {
            AdIdSaver(this@App).save()
        }
        io.sentry.hints.i(5)
        ListenerRegistry.callbacks.add(ActivityCallbacks())
        AppLogHolder.debug()

        // getAndSet(true) returns the previous value, so the flag is true only for the first
        // caller in the process; every later onCreate skips the block.
        val haveKeysBeenInitialized = !InitGuard.started.getAndSet(true)
        if (haveKeysBeenInitialized) {
            val initializer = ContextInitializer(this)
            if (InitializerRegistry.initialized.get()) throw IllegalStateException("Already initialized")
            // compareAndSet succeeds only while the slot is still null, so any initializer set
            // earlier makes startup throw instead of being replaced.
            if (!InitializerRegistry.initializer.compareAndSet(null, initializer)) {
                throw IllegalStateException("Initializer was already set, possibly with a default during initialization")
            }
        }

        AppLogHolder.debug()
        val nativeKey = getString(R.string.kakao_native_key)
        val versionName = getString(R.string.app_version)
        val customScheme = versionName ?: "kakao$nativeKey"
        // These Kakao globals are written before the lifecycle observer is registered and before
        // any Kakao call reads them.
        KakaoSdkConfig.hosts = ServerHosts()
        KakaoSdkConfig.loggingEnabled = false
        KakaoSdkConfig.type = SdkKind.KOTLIN
        KakaoSdkConfig.approvalType = ApprovalType()
        KakaoSdkConfig.applicationContextInfo = ApplicationContextInfo(this, nativeKey, customScheme, SdkIdentifier())

        try {
            // getInstance is found by reflection and invoked with the class as receiver; any
            // failure, including a failed cast, is only logged and startup continues without the
            // observer.
            val observer = AppLifecycleObserver::class.java.getDeclaredMethod("getInstance")
                .invoke(AppLifecycleObserver::class.java) as LifecycleEventObserver
            ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
        } catch (e: Exception) {
            SdkLogger.error("Failed to register AppLifecycleObserver $e")
        }

        val appsFlyerConversionListener = AppsFlyerConversionHandler()
        val appsFlyer = AppsFlyerLib.getInstance()
        appsFlyer.setDebugLog(false)
        // AppsFlyer needs init before start; both use the same key, and the deep-link subscription
        // is made between them so it is in place when start runs.
        appsFlyer.init(AppConfig.appsFlyerKey, appsFlyerConversionListener, this)
        appsFlyer.subscribeForDeepLink(AfDeepLinkListener())
        appsFlyer.start(this, AppConfig.appsFlyerKey, AppsFlyerLaunchListener())
    }

    companion object {
        /**
         * Reading this before the App object is constructed throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: App

        val context: Context get() = instance.applicationContext
    }
}

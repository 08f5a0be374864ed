/*
 * Application subclass that publishes itself as a static instance and, in onCreate, sets up
 * Firebase Analytics, app config, preferences, the live streaming app id, activity lifecycle
 * tracking and the RxJava error handler. A count of started activities decides foreground and
 * background: on the last stop, a UI-hidden trim or a screen-off broadcast, a showing floating
 * window is hidden and flagged as background, or else a playing ForegroundPlayer switches to
 * background play. Each activity start does the reverse. The screen-off receiver is registered
 * only while in the foreground, and isReturnToForeground records whether it currently is.
 */
package com.eltarix.kshop

import floating.FloatingWindowManager
import common.ForegroundPlayer
import logging.Logger
import analytics.AnalyticsHelper
import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDexApplication
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import config.AppConfig
import com.eltarix.kshop.core.AppPreferences
import com.eltarix.kshop.core.DeviceIdProvider
import com.tencent.rtmp.TXLiveBase
import io.reactivex.plugins.RxJavaPlugins
import manager.DeviceInfoStore
import extensions.AppVersionUtil

/**
 * The earlier Kotlin line's Application: the app's one Application (App, in the manifest) is one.
 * The SDKs both start (Kakao, Insider, AppsFlyer) are started by App.
 */
open class KShopApplication : MultiDexApplication() {

    /**
     * instance is set in onCreate; reading appContext before that throws because the lateinit
     * property is not yet initialized.
     */
    companion object {
        // application 인스턴스
        @Volatile
        @JvmStatic
        lateinit var instance: KShopApplication
        // 화면 off 리시버가 등록되어 있는지 여부
        var isReturnToForeground = false
        val appContext: Context get() = instance.applicationContext
        /**
         * Network Related Test
         */
        val isNetworkTest = false
    }

    /** A card payment's return to the app: the result link, whether it came back, and an outside start. */
    var payResultUri: Uri? = null
    var isPayReturned = false
    var isExternalLaunch = false

    /**
     * The receiver unregisters itself first, so later background events find the flag false and do
     * not try to unregister it again.
     */
    private val screenOffReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // 화면 off 이벤트를 감지하는 receiver
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.i("KShopApplication:onReceive ACTION_SCREEN_OFF")
            updateScreenOffReceiver(false)
            if (FloatingWindowManager.isShowing) {
                FloatingWindowManager.isBackground = true
                FloatingWindowManager.instance.hide() // 플로팅창 숨긴다.
            } else {
                if (ForegroundPlayer.instance.isPlaying) { // 포그라운드 플레이어가 재생중이면 백그라운드 플레이 전환한다
                    ForegroundPlayer.instance.switchBackground()
                }
            }
        }
    }

    /**
     * The flag makes both directions idempotent: with two activities started, the second enable
     * sees true and skips registering, and a disable while false skips unregisterReceiver, which
     * throws for a receiver that is not registered.
     */
    private fun updateScreenOffReceiver(enable: Boolean) {
        // 화면 off 리시버 등록 또는 해제하고. received 플래그를 update 한다
        if (enable) {
            if (!isReturnToForeground) {
                // The export flag is passed explicitly because ContextCompat.registerReceiver
                // requires one.
                ContextCompat.registerReceiver(
                    this,
                    screenOffReceiver,
                    IntentFilter(Intent.ACTION_SCREEN_OFF),
                    ContextCompat.RECEIVER_EXPORTED,
                )
            }
        } else {
            if (isReturnToForeground) {
                unregisterReceiver(screenOffReceiver)
            }
        }
        isReturnToForeground = enable
    }

    override fun onCreate() {
        super.onCreate()
        // Set right after super so the companion accessors work for the rest of this setup.
        instance = this

        AnalyticsHelper.mFirebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
        // The id arrives asynchronously; on success it is saved to preferences and into the first
        // slot of ga4_cid, while a failed task is ignored.
        FirebaseAnalytics.getInstance(this).appInstanceId.addOnCompleteListener {
            if (it.isSuccessful) {
                it.result?.let { instanceId ->
                    AppPreferences.instance.appInstanceId = instanceId
                    AnalyticsHelper.ga4_cid[0] = instanceId
                }
                Logger.i("FirebaseAnalytics AppId complete " + it.result)
            }
        }

        AppConfig.appVersion = AppVersionUtil.getAppVersion(applicationContext)
        FirebaseApp.initializeApp(applicationContext)
        DeviceInfoStore.instance.init(applicationContext)
        AppPreferences.instance.init(applicationContext)

        initAppsFlyer()
        initTxLiveAppId()

        initActivityLifecycle()

        // RxJava 전역 에러 핸들러
        RxJavaPlugins.setErrorHandler(RxErrorHandler)
    }

    private fun initActivityLifecycle() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Counts activities between onStart and onStop; in a transition the new activity
            // starts before the old one stops, so the count goes 1, 2, 1 and never reaches zero.
            private var startedCount = 0
            override fun onActivityResumed(activity: Activity) {
                DeviceIdProvider.UUID

            }

            override fun onActivityStarted(activity: Activity) {
                startedCount++
                Logger.i("KShopApplication:onActivityStarted $startedCount $isReturnToForeground")
                // Runs on every start, so each newly started activity becomes the floating
                // window's context; a window hidden for background gets its player initialized and
                // finished and the flag cleared, otherwise the foreground player is switched back.
                if (startedCount >= 1) {
                    FloatingWindowManager.instance.initContext(activity)
                    if (FloatingWindowManager.isBackground) {
                        FloatingWindowManager.instance.initPlayer()
                        FloatingWindowManager.instance.finishPlayer()
                        FloatingWindowManager.isBackground = false
                    } else {
                        ForegroundPlayer.instance.switchForeground()
                    }
                    updateScreenOffReceiver(true) // listener 등록하고 flag 업데이트
                }
            }

            override fun onActivityStopped(activity: Activity) {
                startedCount--
                Logger.i("KShopApplication:onActivityStopped $startedCount $isReturnToForeground")
                // Only the last stop counts as going to the background.
                if (startedCount == 0) {
                    if (FloatingWindowManager.isShowing) {
                        FloatingWindowManager.isBackground = true
                        FloatingWindowManager.instance.hide() // 플로팅창을 숨긴다
                    } else  if (ForegroundPlayer.instance.isPlaying) { // 포그라운드 플레이어가 재생중이면 백그라운드 플레이 전환한다
                        ForegroundPlayer.instance.switchBackground()
                    }
                    updateScreenOffReceiver(false)
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }


    /**
     * Only clears the stored AppsFlyer values through clearAf; no SDK setup happens here.
     */
    private fun initAppsFlyer() {
        Logger.i("KShopApplication initAppsFlyer")
        AppPreferences.instance.clearAf()
    }

    private fun initTxLiveAppId() {
        // The app id is read from the txlive_app_id string resource.
        TXLiveBase.setAppID(getString(R.string.txlive_app_id))
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Other trim levels are ignored; UI_HIDDEN gets the same backgrounding as the last
        // activity stopping.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Logger.i("onTrimMemory : $level")
            updateScreenOffReceiver(false)
            if (FloatingWindowManager.isShowing) {
                FloatingWindowManager.isBackground = true
                FloatingWindowManager.instance.hide() // 플로팅창 숨긴다.
            } else if (ForegroundPlayer.instance.isPlaying) { // 포그라운드 플레이어가 재생중이면 백그라운드 플레이 전환한다
                ForegroundPlayer.instance.switchBackground()
            }

        }
    }
}

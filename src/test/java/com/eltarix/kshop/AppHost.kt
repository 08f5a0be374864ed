package com.eltarix.kshop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.firebase.provider.FirebaseInitProvider
import server.KShopServer

/**
 * Robolectric as the app's host: starts the manifest's launcher against the server stand-in,
 * follows each activity it starts, and prints what each one shows.
 * Run: mvn test -Dtest=AppHost [-Dkshop.server=http://localhost:8080]
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        launch(serverUrl()).forEach { println(describe(it)) }
    }

    /**
     * Android starts the manifest's content providers before Application.onCreate; Robolectric
     * does not, so this does it for the ones the libraries need (Firebase's, androidx.startup's).
     */
    @Implements(App::class)
    class ProvidersFirst : ShadowApplication() {
        @RealObject
        private lateinit var app: App

        @Implementation
        protected fun onCreate() {
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
            // androidx.startup's starts WorkManager (the offerwall reports installs through it) for the app's default
            // process, named as on a device by the package. Its instance is static: each test's app gets its own.
            app.applicationInfo.processName = app.packageName
            WorkManagerImpl.getInstance()?.workDatabase?.close()
            val work = Configuration.Builder().build()
            WorkManagerImpl.setDelegate(WorkManagerImpl(app, work, WorkManagerTaskExecutor(work.taskExecutor)))
            reflector(AppOnCreate::class.java, app).onCreate()
        }

        @ForType(App::class)
        interface AppOnCreate {
            @Direct
            fun onCreate()
        }
    }

    companion object {
        private var local: KShopServer? = null

        /** The server given by -Dkshop.server, else a stand-in started here. */
        fun serverUrl(): String = System.getProperty("kshop.server")
            ?: (local ?: KShopServer.start(0).also { local = it }).baseUrl()

        /** Points the app's server choice at [server], as the server picker does, and the push SDK's. */
        fun useServer(server: String) {
            val app = RuntimeEnvironment.getApplication()
            app.getSharedPreferences("kshop", Context.MODE_PRIVATE).edit().putString("pref_server", server).commit()
            config.AppConfig.baseUrl = server
            // the push SDK's server setting (read receipts)
            app.getSharedPreferences("valtarel_sdk", Context.MODE_PRIVATE).edit().putString("server_url", server).commit()
            // The offerwall reads its hosts (API, partner, CDN) from its own prefs; it sends the device's id and SIM operator.
            app.getSharedPreferences("NStationSDK", Context.MODE_PRIVATE).edit().putString("PREFER_HOST_URL", "$server/nstation")
                .putString("PREFER_HOST_PARTNER_URL", "$server/partner").putString("PREFER_HOST_CDNET_URL", "$server/cdn/").commit()
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f")
            shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimOperatorName("KShop Mobile")
        }

        /** Starts the launcher and each activity started after it; returns them in order. */
        fun launch(server: String, waitMs: Long = 5_000): List<Activity> {
            useServer(server)
            val app = RuntimeEnvironment.getApplication()
            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val activities = mutableListOf<Activity>()
            var next: Intent? = launcher
            while (next != null) {
                val activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
                activities += activity
                // Intents with no screen of the app's (a permission request, a view intent) are passed over.
                next = waitFor(waitMs) { generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null } }
            }
            return activities
        }

        /** Runs the main looper until [check] gives a value or the time is up. */
        fun <T> waitFor(waitMs: Long = 5_000, check: () -> T?): T? {
            val end = System.currentTimeMillis() + waitMs
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                check()?.let { return it }
                if (System.currentTimeMillis() > end) return null
                Thread.sleep(20)
            }
        }

        /** The activity, the URL each web view loaded and the texts that show. */
        fun describe(activity: Activity): String {
            val lines = mutableListOf("activity: ${activity.javaClass.name}")
            fun walk(view: View) {
                if (!view.isShown) return
                when (view) {
                    is WebView -> lines += "  web view: ${shadowOf(view).lastLoadedUrl}"
                    is TextView -> if (view.text.isNotBlank()) lines += "  text: ${view.text}"
                }
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(activity.window.decorView)
            return lines.joinToString("\n")
        }
    }
}

/*
 * Resolves the link that launched the app and hands it on to the right screen, then finishes. In
 * onCreate, links on one host wait for AppsFlyer to report a deep link value, with a three-second
 * timer as a fallback. Every other intent goes through Firebase Dynamic Links. Both paths may
 * replace intent.data with the resolved link and then call openIntentFlow. openIntentFlow stores
 * the uri, treats the card or account payment hosts as a pay return, and otherwise starts home or
 * intro. The timer and the AppsFlyer callback share appsFlyerDisposable and appsFlyerTimeout, so
 * only the first of them to fire runs openIntentFlow.
 */
package com.eltarix.kshop.ui

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLinkResult
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.eltarix.kshop.KShopApplication
import com.eltarix.kshop.R
import com.eltarix.kshop.core.AppPreferences
import com.eltarix.kshop.ui.home.HomeActivity
import com.eltarix.kshop.ui.present.PresentActivity
import manager.DeepLinkHolder
import extensions.getDecodeUtf8
import extensions.getParseUri
import extensions.startActivity
import extensions.toScheme
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.Logger
import java.util.concurrent.TimeUnit

class OpenIntentDispatcherActivity : AppCompatActivity() {

    /**
     * Pending fallback timer; the AppsFlyer callback disposes it when it answers first.
     */
    var appsFlyerDisposable: Disposable? = null
    /**
     * Set once the timer has fired, so a late AppsFlyer answer knows openIntentFlow already ran.
     */
    var appsFlyerTimeout: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.dispatch_none, R.anim.dispatch_none)
        val data = intent.data
        if (data?.host == "deeplink.example") {
            appsFlyerDisposable?.dispose()
            // Fall back to the plain intent flow if AppsFlyer does not answer in time
            appsFlyerDisposable = Flowable.timer(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Logger.i("openIntentFlow AppsFlyer timeout")
                    appsFlyerTimeout = true
                    openIntentFlow()
                }
            AppsFlyerLib.getInstance().subscribeForDeepLink { result ->
                Logger.i("openIntentFlow AppsFlyer intent.data is $result, appsFlyerTimeout $appsFlyerTimeout")
                appsFlyerDisposable?.dispose()
                appsFlyerDisposable = null
                // The timer already dispatched this intent, so going on would start a screen and
                // finish a second time.
                if (appsFlyerTimeout) {
                    return@subscribeForDeepLink
                }
                if (result.status == DeepLinkResult.Status.FOUND) {
                    // When the status is anything other than FOUND, the original intent data stays
                    // and is dispatched as is.
                    intent.data =
                        result.deepLink?.deepLinkValue?.getDecodeUtf8()?.getParseUri()
                }
                openIntentFlow()
            }
            Logger.i("openIntentFlow AppsFlyer")
            AppsFlyerLib.getInstance().performOnDeepLinking(intent, this)
        } else {
            Firebase.dynamicLinks.getDynamicLink(intent)
                .addOnSuccessListener(this) { pendingDynamicLinkData ->
                    // Get deep link from result (may be null if no link is found)
                    val deepLink: Uri?
                    if (pendingDynamicLinkData != null) {
                        deepLink = pendingDynamicLinkData.link
                        deepLink?.toScheme()?.let {
                            val activity = this@OpenIntentDispatcherActivity
                            // A link that asks for a minimum version above 247 is saved with an
                            // expiry and the user is sent to the store listing instead of being
                            // dispatched.
                            if (pendingDynamicLinkData.minimumAppVersion > 247) {
                                // The expiry is ten minutes ahead: 600000 ms is 600 s.
                                val cur = System.currentTimeMillis() + 600000
                                AppPreferences.getInstance().dynamicTime = cur
                                AppPreferences.getInstance().dynamicPreVer = 247
                                AppPreferences.getInstance().dynamicUri = it.toString()
                                "market://details?id=com.eltarix.kshop".startActivity(activity)
                                activity.overridePendingTransition(0, 0)
                                activity.finish()
                                return@addOnSuccessListener
                            } else {
                                // Clears any link saved by an earlier store redirect, so it is not
                                // replayed.
                                AppPreferences.getInstance().dynamicUri = ""
                                activity.intent.data = it
                            }
                        }
                    }
                    // Also reached when no dynamic link was found, which leaves the original
                    // intent data in place.
                    openIntentFlow()
                }
                .addOnFailureListener(this) { e ->
                    Logger.e("getDynamicLink:onFailure", e)
                    openIntentFlow()
                }
        }
    }

    override fun onDestroy() {
        // Stops the timer so it cannot call openIntentFlow after the activity is gone.
        appsFlyerDisposable?.dispose()
        appsFlyerDisposable = null
        super.onDestroy()
    }

    fun openIntentFlow() {
        // Stored before the default below, so the holder gets null when the intent had no data.
        DeepLinkHolder.instance.uri = intent.data
        AppPreferences.getInstance().isFirstReferrer = false
        // The default has no host, so it only leads to finish at the end.
        val data = intent.data ?: Uri.parse("kshop://")
        val uri = "${getString(R.string.schemeBase)}://${getString(R.string.schemeHost)}"
        Logger.i("openIntentFlow intent.data is $data")
        if (data.toString() == uri) {
            finish()
            return
        }
        // The card app's return (KCP) goes back to the pay page under this one, as the old dispatcher did.
        if (data.host == getString(R.string.kcp_card_pay) || data.host == getString(R.string.kcp_accnt_pay)) {
            KShopApplication.instance.apply { isPayReturned = true; payResultUri = data }
            finish()
            return
        }
        if (!data.host.isNullOrEmpty()) {
            // If home or present is already running, the app returns to a cleared home. Otherwise
            // it starts the intro in a new task.
            if (HomeActivity.isStart || PresentActivity.isStart()) {
                startActivity(HomeActivity.clear(this))
            } else {
                startActivity(Intent().apply {
                    component = ComponentName(packageName, "com.eltarix.kshop.Intro")
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                })
            }
        }
        // No exit animation, which matches the none animation set in onCreate.
        overridePendingTransition(0, 0)
        finish()
    }
}

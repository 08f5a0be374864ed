/*
 * Receives AppsFlyer attribution callbacks, logs every attribute they carry, and copies status,
 * media source, campaign and first-launch flag into AppPreferences. When a conversion is
 * non-organic and marked as first launch, the af_dp value is parsed into a Uri and handed to
 * DeepLinkHolder for deferred deep linking. The failure callbacks and app-open attribution only
 * log.
 */
package com.eltarix.kshop

import logging.Logger
import android.net.Uri
import com.appsflyer.AppsFlyerConversionListener
import com.eltarix.kshop.core.AppPreferences
import manager.DeepLinkHolder

internal class AppsFlyerConversionHandler : AppsFlyerConversionListener {
    override fun onConversionDataSuccess(conversionData: Map<String, Any>?) {
        if (conversionData != null) {
            for (attrName in conversionData.keys) {
                Logger.i("AppsFlyer conversion_attribute:  $attrName = " + conversionData[attrName])
            }
            // Each value goes through toString, so any value type is accepted; a missing key gives
            // null, and that null is still written to the preferences below.
            val afStatus = conversionData["af_status"]?.toString()
            val mediaSource = conversionData["media_source"]?.toString()
            val campaign = conversionData["campaign"]?.toString()
            val isFirstLaunch = conversionData["is_first_launch"]?.toString()

            AppPreferences.instance.afStatus = afStatus
            AppPreferences.instance.afMediaSource = mediaSource
            AppPreferences.instance.afCampaign = campaign
            AppPreferences.instance.afIsFirstLaunch = isFirstLaunch

            // Plain string comparison, so a Boolean true in the map also matches because its
            // toString is "true"; organic installs or later launches never set a deep link.
            if (afStatus == "Non-organic" && isFirstLaunch == "true") {
                Logger.d("AppsFlyer Conversion first launch")
                // This is first launch and deferred deep linking result
                val deepLinkString = conversionData["af_dp"]?.toString()
                if (deepLinkString != null) {
                    Logger.d("AppsFlyer This is deferred deep linking : $deepLinkString")
                    DeepLinkHolder.instance.setData(Uri.parse(deepLinkString))
                }
            }
        }
    }

    override fun onConversionDataFail(errorMessage: String?) {
        Logger.e("AppsFlyer error onAttributionFailure : $errorMessage")
    }

    override fun onAppOpenAttribution(attributionData: Map<String, String>?) { // caller의 매개변수 이름은 impl 과 달라도 상관 없다
        // App-open attribution is only logged; nothing is stored and no deep link is set from it.
        if (attributionData != null) {
            for (attrName in attributionData.keys) {
                Logger.d("AppsFlyer onAppOpen_attribute: $attrName = " + attributionData[attrName])
            }
        }
    }

    override fun onAttributionFailure(errorMessage: String?) {
        Logger.e("AppsFlyer error onAttributionFailure :  $errorMessage")
    }
}

/*
 * Reports an app install for one ad campaign as a WorkManager background job. It reads the
 * campaign id from the work input and builds an AdRequest from the "NStationSDK" preferences. It
 * sends a GET to the host's /inst path with the media keys, user id, advertising id and "android"
 * as the os, then returns success.
 */
package com.mitetix.nstation.common

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.api.AdRequest

class GetInst
constructor(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams)
{
    //~ Properties ---------------------------------------------------------------------------------

    val context: Context = context

    //~ Methods ------------------------------------------------------------------------------------

    // Reports an install for the campaign passed in the input data
    override fun doWork(): Result {
        // With no "campid" in the input, -1 is used and sent as the campid parameter. The result
        // does not depend on the response, because no callback is set.
        val adCampaignId = inputData.getInt("campid", -1)
        val prefs = context.getSharedPreferences("NStationSDK", Context.MODE_PRIVATE)
        val request = AdRequest(prefs!!)
        request.requestUrl = "${request.hostUrl}/inst"
        request.requestMethod = "GET"
        request.callback = null
        val params = request.params
        params.put("mkey", request.mediaKey)
        params.put("mckey", request.mediaCampaignKey)
        params.put("campid", adCampaignId)
        params.put("userid", request.userId)
        params.put("adid", request.adId)
        params.put("os", "android")
        request.send()

        return Result.success()
    }
}

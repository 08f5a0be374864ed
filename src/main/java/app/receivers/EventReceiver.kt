/*
 * Serves several unrelated broadcast registrations from one receiver type: kind picks the branch
 * of onReceive, and target is the object that branch casts and drives. The branches handle
 * measurement trigger notices, battery and storage constraint trackers, a change monitor, SMS
 * retrieval into a web page, package installs that start campaign work, network type detection,
 * closing an activity, audio capability changes and, for any other kind, notice list refreshes.
 * The kind given at registration must match the target's type, since each branch casts it without
 * checking.
 */
package app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import androidx.work.Data
import androidx.work.Logger
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import audio.AudioCapabilitySet
import audio.AudioCapabilityWatcher
import campaigns.CampaignTarget
import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.measurement.k4_2
import com.mitetix.nstation.common.GetInst
import com.mitetix.nstation.ui.activity.DetailActivity
import common.DeferredTask
import compat.ParcelReader
import constraints.BatteryChargingTracker
import constraints.BatteryNotLowTracker
import constraints.BroadcastTracker
import constraints.StorageNotLowTracker
import logging.LogRoot
import monitor.ChangeMonitor
import notices.NoticeListFragment
import playback.DisplayInfoCallback
import playback.NetworkTypeTracker
import playback.Platform
import trace.TreeLogger
import web.JsResultCallback
import web.WebFragment
import kotlin.text.Regex

class EventReceiver(val kind: Int, val target: Any?) : BroadcastReceiver() {

    /**
     * Pairs a MeasurementHost with kind 0, the trigger branch.
     */
    constructor(host: MeasurementHost) : this(0, host)

    override fun onReceive(context: Context?, intent: Intent?) {
        val owner = target


        when (kind) {
            0 -> {
                val host = owner as MeasurementHost
                // A null intent, a null action or any action other than the triggers-available one
                // is logged as a warning and dropped.
                if (intent == null) {
                    val log = host.log
                    MeasurementHost.checkInitialized(log)
                    val level = log.warn
                    level.write("App receiver called with null intent")
                } else {
                    val action = intent.getAction()
                    if (action == null) {
                        val log = host.log
                        MeasurementHost.checkInitialized(log)
                        val level = log.warn
                        level.write("App receiver called with null action")
                    } else if (action != "com.google.android.gms.measurement.TRIGGERS_AVAILABLE") {
                        val log = host.log
                        MeasurementHost.checkInitialized(log)
                        val level = log.warn
                        level.write("App receiver called with unknown action")
                    } else {
                        k4_2.a()
                        // Even for the right action, work is scheduled only while the
                        // receiverTriggers flag is enabled: a DeferredTask(7) owned by the host is
                        // posted to its scheduler, and the receiver returns without waiting.
                        if (host.config.isEnabled(null, MeasurementFlags.receiverTriggers)) {
                            val log = host.log
                            MeasurementHost.checkInitialized(log)
                            val level = log.verbose
                            level.write("App receiver notified triggers are available")
                            val scheduler = host.scheduler
                            MeasurementHost.checkInitialized(scheduler)
                            val task = DeferredTask(7)
                            task.owner = host
                            scheduler.post(task)
                        }
                    }
                }
                return
            }
            1 -> {
                // The not-null assertions throw before any work if the system passes a null
                // context or intent.
                context!!
                intent!!
                val tracker = owner as BroadcastTracker
                val trackerType = tracker.trackerType
                // trackerType chooses the action set: 0 for charging state, 1 for battery level,
                // any other value for storage. A null action ends the call, and actions outside
                // the set are logged but change nothing.
                when (trackerType) {
                    0 -> {
                        val action = intent.action ?: return
                        Logger.get().debug(BatteryChargingTracker.TAG, "Received " + action)
                        // The power connected/disconnected actions and the charging/discharging
                        // actions map to the same two states.
                        when (action) {
                            "android.intent.action.ACTION_POWER_CONNECTED" -> {
                                tracker.setState(true)
                            }
                            "android.intent.action.ACTION_POWER_DISCONNECTED" -> {
                                tracker.setState(false)
                            }
                            "android.os.action.CHARGING" -> {
                                tracker.setState(true)
                            }
                            "android.os.action.DISCHARGING" -> {
                                tracker.setState(false)
                            }
                        }
                    }
                    1 -> {
                        val action = intent.action ?: return
                        Logger.get().debug(BatteryNotLowTracker.TAG, "Received ".plus(intent.getAction()))
                        when (intent.getAction()) {
                            "android.intent.action.BATTERY_LOW" -> {
                                tracker.setState(false)
                                return
                            }
                            "android.intent.action.BATTERY_OKAY" -> {
                                tracker.setState(true)
                                return
                            }
                        }
                    }
                    else -> {
                        val action = intent.action ?: return
                        Logger.get().debug(StorageNotLowTracker.TAG, "Received ".plus(intent.getAction()))
                        when (intent.getAction()) {
                            "android.intent.action.DEVICE_STORAGE_LOW" -> {
                                tracker.setState(false)
                                return
                            }
                            "android.intent.action.DEVICE_STORAGE_OK" -> {
                                tracker.setState(true)
                                return
                            }
                        }
                    }
                }
                return
            }
            2 -> {
                // Neither context nor intent is read here, so every broadcast triggers onChange,
                // even with null arguments.
                val monitor = owner as ChangeMonitor
                monitor.onChange()
                return
            }
            3 -> {
                context!!
                intent!!
                // Only SMS retriever results are handled; an intent without extras ends the call.
                if (intent.action != "com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                {
                    return
                }
                val bundle = intent.extras ?: return

                // The bundle needs this class loader to unparcel Status.
                bundle.classLoader = Status::class.java.classLoader
                val status: Status? = try {
                    // SDK 33 and newer read the status through ParcelReader, older releases
                    // through getParcelable with the status key. Any exception is logged and
                    // treated as no status, which leaves the page untouched.
                    if (Build.VERSION.SDK_INT >= 33) {
                        ParcelReader.readStatus(bundle) as Status?
                    } else
                        bundle.getParcelable<Status>("com.google.android.gms.auth.api.phone.EXTRA_STATUS")
                } catch (e: Exception) {
                    val forest = LogRoot.forest
                    e.message
                    TreeLogger.logError(emptyArray())
                    null
                }
                if (status != null) {
                    val fragment = owner as WebFragment
                    val statusCode = status.statusCode
                    // On status 0 the message text, or an empty string if it is absent, is
                    // searched for the first six digits in a row: "Your code 4829137" yields
                    // "482913", and the page runs pendingCallbackArg + "('482913')". The page is
                    // then reloaded with pendingReload cleared. Status 15 reloads without passing
                    // a code, and other codes change nothing.
                    if (statusCode == 0) {
                        val string =
                            bundle.getString("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE")
                                ?: ""
                        // the verification code is the first run of six digits
                        val smsCode = Regex("\\d{6}").find(string)?.value
                        fragment.webView?.evaluateJavascript(fragment.pendingCallbackArg + "('" + smsCode + "')",
                            JsResultCallback(
                                1
                            )
                        )
                        fragment.pendingReload = false
                        fragment.reloadPage()
                    } else if (statusCode == 15) {
                        fragment.pendingReload = false
                        fragment.reloadPage()
                        return
                    }
                }
                return
            }
            4 -> {
                context!!
                intent!!
                // data is unwrapped before the action is checked, so an intent without a data URI
                // throws here. For "package:org.sample.app" the scheme-specific part is
                // "org.sample.app".
                val packageName: String? = intent.data!!.getSchemeSpecificPart()
                if (intent.getAction() == "android.intent.action.PACKAGE_ADDED") {
                    val campaign = owner as CampaignTarget
                    // Only an install of the campaign's own package enqueues one-time GetInst
                    // work, with the campaign id as the single "campid" input.
                    if (packageName == campaign.campaignPackage) {
                        val campaignId = campaign.campaignId
                        val pairs = arrayOf(Pair("campid", campaignId))
                        val dataBuilder = Data.Builder()
                        val pair = pairs[0]
                        dataBuilder.put(pair.first, pair.second)
                        val inputData = dataBuilder.build()
                        val requestBuilder = OneTimeWorkRequest.Builder(GetInst::class.java)
                        requestBuilder.setInputData(inputData)
                        val request = requestBuilder.build()
                        val workQueue: WorkManager = WorkManager.getInstance(context)
                        workQueue.enqueue(request)
                    }
                }
                return
            }
            5 -> {
                // Without a ConnectivityManager, or when reading it throws SecurityException, the
                // reported type stays 0.
                val connectivityManager = context!!.getSystemService("connectivity") as ConnectivityManager?
                var networkType = 0
                if (connectivityManager != null) {
                    try {
                        val networkInfo: NetworkInfo? = connectivityManager.getActiveNetworkInfo()
                        // Traced mapping: type 1 gives 2; mobile type 0 with subtype 13 gives 5;
                        // subtype 20 gives 9 on SDK 29 and newer, else 0; subtypes 1 and 2 give 3;
                        // unlisted subtypes give 6; type 6 gives 5, type 9 gives 7 and any other
                        // type 8. With no connected network the result is 1.
                        networkType = if (networkInfo != null && networkInfo.isConnected) {
                            // mobile connections are told apart by their subtype
                            when (networkInfo.type) {
                                0, 4, 5 -> when (networkInfo.subtype) {
                                    1, 2 -> 3
                                    3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                                    13 -> 5
                                    18 -> 2
                                    20 -> if (Platform.sdkLevel >= 29) 9 else 0
                                    else -> 6
                                }
                                1 -> 2
                                6 -> 5
                                9 -> 7
                                else -> 8
                            }
                        } else {
                            1
                        }
                    } catch (e2: SecurityException) {
                        // without permission the network type stays unknown
                        networkType = 0
                    }
                }
                val tracker = owner as NetworkTypeTracker
                // On SDK 31 and newer a result of 5 is not reported here: a DisplayInfoCallback
                // for the tracker is registered and at once unregistered, and only a
                // RuntimeException on that path reports 5 directly. Every other case reports the
                // computed type.
                if (Platform.sdkLevel >= 31 && networkType == 5) {
                    try {
                        val telephonyManager = context.getSystemService("phone") as TelephonyManager
                        val callback = DisplayInfoCallback(tracker)
                        telephonyManager.registerTelephonyCallback(context.getMainExecutor(), callback)
                        telephonyManager.unregisterTelephonyCallback(callback)
                    } catch (e3: RuntimeException) {
                        NetworkTypeTracker.updateNetworkType(tracker, 5)
                    }
                } else {
                    NetworkTypeTracker.updateNetworkType(tracker, networkType)
                }
                return
            }
            6 -> {
                context!!
                intent!!
                (owner as DetailActivity).finish()
                return
            }
            7 -> {
                // isInitialStickyBroadcast is true for the sticky intent replayed at registration,
                // so only later broadcasts rebuild the capability set from the intent, the
                // watcher's attributes and its routed device.
                if (!this.isInitialStickyBroadcast) {
                    val watcher = owner as AudioCapabilityWatcher
                    watcher.onCapabilitiesChanged(
                        AudioCapabilitySet.fromIntent(context, intent, watcher.attributes, watcher.routedDevice)
                    )
                }
                return
            }
            else -> {
                context!!
                intent!!
                val action = intent.getAction()
                // The list-change action requests new offers only once the fragment has an
                // adapter; the notification action only redraws the current list; any other action
                // is ignored.
                val isListChange = action == "action_list_change"
                val fragment = owner as NoticeListFragment
                if (isListChange) {
                    if (fragment.adapter != null) {
                        fragment.requestOffers()
                    }
                } else if (action == "ACTION_LIST_NOTIFICATION") {
                    fragment.adapter?.notifyDataSetChanged()
                }
                return
            }
        }
    }
}

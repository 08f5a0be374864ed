package com.eltarix.kshop.ui.mobilelive

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.eltarix.kshop.R
import com.eltarix.kshop.model.livemobile.response.GetBroadcastDetailInfoResponse
import com.eltarix.kshop.model.livemobile.response.GetBroadcastMainListResponse
import com.eltarix.kshop.ui.component.LoadingView
import com.eltarix.kshop.ui.home.BaseActivity
import com.eltarix.kshop.ui.mobilelive.listener.LiveCallback
import common.ForegroundPlayer
import logging.Logger
import extensions.push
import extensions.showNoticeAlert
import floating.FloatingWindowManager

/**
 * Loading screen that fetches broadcast data, then opens MobileLiveActivity and finishes itself,
 * so it never stays under the live screen.
 */
class MobileLivePrepareActivity : BaseActivity() {
    val loading: LoadingView by lazy { findViewById<LoadingView>(R.id.loadingView) }

    companion object {
        /**
         * Hides any showing floating window while building the intent, so it is hidden even if the
         * caller never starts the intent.
         */
        fun new(
            activity: Context,
            scheduleId: String? = null,
            isDirect: Boolean = false,
            initWatchTime: Int = 0,
            position: Long = 0
        ): Intent {
            if (FloatingWindowManager.isShowing()) {
                FloatingWindowManager.getInstance().hide()
            }
            val intent = Intent(activity, MobileLivePrepareActivity::class.java)
            // NEW_TASK lets a non-Activity Context start this; CLEAR_TOP removes activities above
            // an existing instance instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // brdSchId is put only when non-null; an absent extra reads back as null in onCreate.
            scheduleId?.let { intent.putExtra("brdSchId", it) }
            intent.putExtra("direct", isDirect)
            intent.putExtra("watchTime", initWatchTime)
            // Not read here; it reaches MobileLiveActivity because all extras are forwarded.
            intent.putExtra("position", position)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mlive_prepare)
        // Stays visible until one of the request callbacks hides it.
        loading.show(true)

        val initWatchTime = intent.getIntExtra("watchTime", 0)
        val isDirect = intent.getBooleanExtra("direct", false)
        val scheduleId = intent.getStringExtra("brdSchId")
        Logger.i("MobileLivePrepareActivity:onCreate scheduleId $scheduleId, isDirect $isDirect, initWatchTime $initWatchTime")

        // Direct with an id loads that broadcast's detail; direct without one leaves at once.
        // Otherwise the main list is loaded, and any id still reaches MobileLiveActivity through
        // the extras.
        if (isDirect && scheduleId.isNullOrEmpty().not()) {
            requestBroadcastDetailInfo(scheduleId!!)
        } else if (isDirect && scheduleId.isNullOrEmpty()) {
            onBackPressed()
        } else if (isDirect.not() && scheduleId.isNullOrEmpty().not()) {
            requestBroadcastInfo()
        } else if (isDirect.not() && scheduleId.isNullOrEmpty()) {
            requestBroadcastInfo()
        }
    }

    private fun requestBroadcastDetailInfo(scheduleId: String) {
        ForegroundPlayer.getInstance().getBroadcastDetailInfo(scheduleId, object : LiveCallback {
            // After the user confirms the alert, the screen is closed.
            override fun onFailed(code: Int, msg: String) {
                Logger.i("MobileLivePrepareActivity:requestBroadcastDetailInfo onFailed code : $code, msg : $msg")
                loading.show(false)
                showNoticeAlert(
                    this@MobileLivePrepareActivity,
                    R.string.title_notice,
                    getString(R.string.mlive_err_api),
                    positiveClickListener = {
                        onBackPressed()
                    }
                )
            }

            override fun onSuccess(data: Any) {
                Logger.i("MobileLivePrepareActivity:requestBroadcastDetailInfo : $data:")
                loading.show(false)
                // Only a successful detail response moves on, and all original extras go with it
                // (watchTime, position, brdSchId).
                if (data is GetBroadcastDetailInfoResponse && data.isSuccess()) {
                    push(
                        this@MobileLivePrepareActivity,
                        MobileLiveActivity.new(this@MobileLivePrepareActivity, data, intent.extras),
                        true
                    )
                    // Removes this loading screen from the back stack.
                    finish()
                }
            }
        })
    }

    private fun requestBroadcastInfo() {
        ForegroundPlayer.getInstance().getBroadcastMainList(object : LiveCallback {
            override fun onFailed(code: Int, msg: String) {
                Logger.i("MobileLivePrepareActivity:requestBroadcastInfo onFailed code : $code, msg : $msg")
                loading.show(false)
                showNoticeAlert(
                    this@MobileLivePrepareActivity,
                    R.string.title_notice,
                    getString(R.string.mlive_err_api),
                    positiveClickListener = {
                        onBackPressed()
                    }
                )
            }

            override fun onSuccess(data: Any) {
                Logger.i("MobileLivePrepareActivity:requestBroadcastInfo : $data:")
                loading.show(false)
                // Same hand-off as the detail path, but with the main-list response.
                if (data is GetBroadcastMainListResponse && data.isSuccess()) {
                    push(
                        this@MobileLivePrepareActivity,
                        MobileLiveActivity.new(this@MobileLivePrepareActivity, data, intent.extras),
                        true
                    )
                    finish()
                }
            }
        })
    }
}

/*
 * Handles a dialog button press in one of two modes, chosen by the constructor used: switching the
 * app's server and restarting, or launching a campaign intent and possibly starting a poll timer.
 * Both constructors pack their arguments into the same untyped fields, and index records which
 * packing was used so onClick can cast them back. The casts in each branch hold only for the
 * constructor that set that index.
 */
package app.ui.handlers

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.CountDownTimer
import android.widget.Toast
import app.campaign.CampaignPollTimer
import app.campaign.CampaignPresenter
import com.eltarix.kshop.App
import config.AppConfig
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogHolder
import app.ad.AdCampaign
import util.clearDir
import java.util.ArrayList

class DialogClickListener : DialogInterface.OnClickListener {

    private val owner: Activity
    private val list: Any?
    private val selectedIndex: Any?
    private val intent: Any?
    private val index: Int


    // BaseAppActivity 전용 생성자
    constructor(
        activity: BaseAppActivity,
        urlList: ArrayList<String>,
        selectedItem: Ref.IntRef,
        activity1: BaseAppActivity
    ) {
        owner = activity
        list = urlList
        selectedIndex = selectedItem
        intent = activity1
        // Mode 0: list holds server keys, selectedIndex the chosen position, and intent the
        // activity used for the toast.
        index = 0
    }


    // CampaignPresenter 전용 생성자
    constructor(activity: Activity, intent: Intent, campaign: AdCampaign, presenter: CampaignPresenter) {
        owner = activity
        this.intent = intent
        list = campaign
        selectedIndex = presenter
        // Mode 1: list holds the campaign and selectedIndex the presenter, whatever the field
        // names suggest.
        index = 1
    }

    override fun onClick(
        dialog: DialogInterface?,
        which: Int
    ) {
        when (index) {
            0 -> {
                val activity = owner as BaseAppActivity
                val urlList = list as ArrayList<String>
                val selectedItem = selectedIndex as Ref.IntRef
                val activity1 = intent as BaseAppActivity

                // The cache directory is emptied before the server lookup, so it is cleared even
                // if the lookup below throws.
                activity.cacheDir.clearDir()
                // The selected list entry is a key into AppConfig.servers; a key with no entry
                // makes the !! below throw.
                val server = AppConfig.servers[urlList[selectedItem.element]]
                AppLogHolder.logger.v()
                val value = server!!
                val sharedPreferences = App.instance.getSharedPreferences("kshop", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                editor.putString("pref_server", value)
                editor.apply()
                Toast.makeText(activity1, "앱을 종료합니다.", Toast.LENGTH_SHORT).show()
                // The restart runs in a new main-thread scope, after the preference write has been
                // queued by apply.
                CoroutineScope(Dispatchers.Main).launch { AppRestartCoroutine(activity).restart() }
            }

            else -> {
                val activity = owner
                val intent = this.intent as Intent
                val campaign = list as AdCampaign
                val presenter = selectedIndex as CampaignPresenter

                activity.startActivity(intent).also {
                    // Only campaigns with bmCheck 2 get a timer; it is stored on
                    // presenter.authType before being started, replacing any earlier value there.
                    if (campaign.bmCheck == 2) {
                        presenter.authType = CampaignPollTimer(
                            presenter,
                            campaign.campaignId,
                            campaign.rewardType,
                            campaign.rewardCount
                        )
                        (presenter.authType as CountDownTimer).start()
                    }
                }
            }
        }
    }
}

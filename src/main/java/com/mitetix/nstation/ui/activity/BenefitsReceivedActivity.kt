/*
 * Shows the rewards a user has received, filtered by a period and a benefit kind. onCreate reads
 * SDK preferences, binds the views and the adapter, then calls updateTermText with the current
 * period label. updateTermText computes a date range, starts the request through loadRewardList
 * and displays the range. Both pickers, either a system AlertDialog or a ChoiceDialog depending on
 * a preference, end in updateTermText; a kind change reuses the current period text.
 * loadRewardList shows a modal progress dialog, onRewardListResult dismisses it and fills the list
 * or shows the empty message, and cancelling the progress dialog finishes the activity.
 */
package com.mitetix.nstation.ui.activity

import com.eltarix.kshop.R
import common.ApiPaths
import common.Logger
import model.RewardItem
import app.api.AdRequest
import adapter.BenefitsAdapter
import dialog.ChoiceDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mitetix.nstation.network.ResponseCallback
import com.mitetix.nstation.ui.dialog.SelectListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject

class BenefitsReceivedActivity : AppCompatActivity() {

    /**
     * These views are assigned in onCreate before the first updateTermText call, which is their
     * first use.
     */
    lateinit var tvNoReceiveBenefits: TextView
    lateinit var rvList: RecyclerView
    lateinit var tvTerm: TextView
    lateinit var tvPeriod: TextView
    lateinit var tvBenefitsKind: TextView
    lateinit var benefitsAdapter: BenefitsAdapter
    /**
     * Replaced with a fresh list on each successful response, then handed whole to the adapter.
     */
    lateinit var rewardList: ArrayList<RewardItem>
    /**
     * Overwritten by each loadRewardList call; onRewardListResult dismisses whichever dialog the
     * field holds at that moment.
     */
    lateinit var dialog: Dialog

    private fun showBenefitsKindDialog(preferSysDialog: Boolean, v: View) {
        // Labels are matched as strings in loadRewardList, so this order maps to request codes 0,
        // 1 and 2.
        val kinds = arrayOf(
            getString(R.string.ns_breakdown_all),
            getString(R.string.ns_participation_benefits),
            getString(R.string.ns_purchase_benefits)
        )

        // preferSysDialog comes from the PREFER_SYSTEM_DIALOG preference, which defaults to false,
        // so ChoiceDialog is used unless that flag is set.
        if (preferSysDialog) {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.ns_benefits))
                .setSingleChoiceItems(
                    kinds,
                    kinds.toList().indexOf(tvBenefitsKind.text.toString()),
                    { dialog, index -> onBenefitsKindSelected(kinds, dialog, index) }
                ).show()

        } else {
            val title = getString(R.string.ns_benefits)
            val chosen = tvBenefitsKind.text.toString()
            // The selected value is forced non-null before it reaches onBenefitsKindChosen.
            val listener = SelectListener { onBenefitsKindChosen(it!!) }
            ChoiceDialog(this, title, kinds, chosen, listener).show()
        }
    }

    private fun loadRewardList(sdate: String, edate: String) {
        // 보상구분
        val code = when (tvBenefitsKind.text.toString()) {
            getString(R.string.ns_breakdown_all) -> 0
            getString(R.string.ns_participation_benefits) -> 1
            else -> 2
        }

        // A new transparent dialog holding only a spinner blocks the screen while the request
        // runs.
        dialog = Dialog(this)
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(ProgressBar(this))
        // Outside touches are ignored, but the back key still cancels, and a cancel finishes the
        // activity through onDialogCancelled.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnCancelListener { di -> onDialogCancelled(di) }
        dialog.show()

        val pref = getSharedPreferences(KEY_PREFERENCES_NAME, Context.MODE_PRIVATE)
        val callback = ResponseCallback { rt, obj -> onRewardListResult(rt, obj) }

        // The request is built from the SDK preferences, and its host, user and media keys are
        // sent as query parameters.
        AdRequest(pref).let {
            it.requestUrl = it.hostUrl + ApiPaths.REWARD_LIST
            it.requestMethod = "GET"
            it.callback = callback
            it.params.put("userid", it.userId)
            it.params.put("mkey", it.mediaKey)
            it.params.put("mckey", it.mediaCampaignKey)
            // Code 0 leaves rewardtype out, so "all" sends no type filter, while purchase benefits
            // sends rewardtype=2.
            if (0 != code) it.params.put("rewardtype", code)
            // Both dates arrive from updateTermText in yyyyMMdd form.
            it.params.put("sdate", sdate)
            it.params.put("edate", edate)
            it.send()
        }
    }

    private fun onDialogCancelled(di: DialogInterface) {
        finish()
    }

    private fun onBenefitsKindSelected(kinds: Array<out String>, dialog: DialogInterface, index: Int) {
        val kind = kinds[index]
        tvBenefitsKind.text = kind
        updateTermText(tvPeriod.text.toString())
        dialog.dismiss()
    }

    /**
     * Dismisses the progress dialog first, whatever the outcome, so a failed request never leaves
     * the screen blocked.
     */
    private fun onRewardListResult(rt: Boolean, obj: Any) {
        dialog.dismiss()
        if (!rt) {
            Logger.e("BenefitsReceivedActivity: getRewardList error obj : $obj")
            tvNoReceiveBenefits.visibility = View.VISIBLE
            rvList.visibility = View.GONE
        }
        else {
            try {
                rewardList = arrayListOf()
                // The response is parsed from obj's text; a missing or empty "reward" array, or
                // any parse error, ends in the empty-state view.
                val res = JSONObject(obj.toString())
                val rewards = res.optJSONArray("reward")
                if (rewards != null && rewards.length() > 0) {
                    for (idx in 0 until rewards.length()) {
                        val rItem = rewards.getJSONObject(idx)
                        val item = RewardItem()
                        // Missing fields fall back to defaults: campid and bm become -1,
                        // rewardprice becomes 0.0, and the text fields become empty strings.
                        item.campId = rItem.optInt("campid", -1)
                        item.name = rItem.optString("name", "")
                        item.price = rItem.optDouble("rewardprice", 0.0)
                        item.mark = rItem.optString("rewardmark", "")
                        item.date = rItem.optString("rewarddate", "")
                        item.bm = rItem.optInt("bm", -1)
                        rewardList.add(item)
                    }
                    // The adapter is given the new list and redrawn in full, because the whole
                    // result set is replaced.
                    benefitsAdapter.items = rewardList
                    benefitsAdapter.notifyDataSetChanged()
                    tvNoReceiveBenefits.visibility = View.GONE
                    rvList.visibility = View.VISIBLE
                } else {
                    // no rewards for the selected filter: hide the previous results
                    tvNoReceiveBenefits.visibility = View.VISIBLE
                    rvList.visibility = View.GONE
                }

            } catch (e: Exception) {
                e.printStackTrace()
                tvNoReceiveBenefits.visibility = View.VISIBLE
                rvList.visibility = View.GONE
            }
        }

    }

    private fun onBenefitsKindChosen(kind: String) {
        tvBenefitsKind.text = kind
        updateTermText(tvPeriod.text.toString())
    }

    /**
     * The range ends now and starts at the current time moved back by the chosen period; for
     * example, the three-month label moves the month back 3. A label that matches no case leaves
     * the calendar unchanged, so the range covers only today.
     */
    private fun updateTermText(term: String) {
        val now = Date()
        val locale = Locale.KOREA
        val fm = SimpleDateFormat("yyyyMMdd", locale)
        val cal = Calendar.getInstance()

        when (term) {
            // Moving WEEK_OF_MONTH back by one goes back seven days.
            getString(R.string.ns_recently_week1) -> cal.add(Calendar.WEEK_OF_MONTH, -1)
            getString(R.string.ns_recently_month1) -> cal.add(Calendar.MONTH, -1)
            getString(R.string.ns_recently_month3) -> cal.add(Calendar.MONTH, -3)
        }

        val sdate = fm.format(cal.time)
        val edate = fm.format(now)
        // The request is sent before the label is updated; both use the same start and end values.
        loadRewardList(sdate, edate)

        // The displayed range uses dashes, while the request uses the compact yyyyMMdd format.
        val fmt = SimpleDateFormat("yyyy-MM-dd", locale)
        val sd = fmt.format(cal.time)
        val ed = fmt.format(now)
        tvTerm.text = String.format("%s : %s ~ %s", getString(R.string.ns_term), sd, ed)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onBackClicked(v: View) {
        finish()
    }

    private fun showPeriodDialog(preferSysDialog: Boolean, v: View) {
        val periods = arrayOf(
            getString(R.string.ns_recently_week1),
            getString(R.string.ns_recently_month1),
            getString(R.string.ns_recently_month3)
        )

        if (preferSysDialog) {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.ns_term))
                .setSingleChoiceItems(
                    periods,
                    periods.toList().indexOf(tvPeriod.text.toString()),
                    { dialog, index -> onPeriodSelected(periods, dialog, index) }
                ).show()

        } else {
            val title = getString(R.string.ns_term)
            val chosen = tvPeriod.text.toString()
            // As in the kind picker, the choice is forced non-null.
            val listener = SelectListener { onPeriodChosen(it!!) }
            ChoiceDialog(this, title, periods, chosen, listener).show()
        }
    }

    /**
     * The system dialog stays open after a pick, so this path dismisses it; the ChoiceDialog path
     * in onPeriodChosen does not.
     */
    private fun onPeriodSelected(periods: Array<out String>, dialog: DialogInterface, index: Int) {
        val period = periods[index]
        tvPeriod.text = period
        updateTermText(period)
        dialog.dismiss()
    }

    private fun onPeriodChosen(period: String) {
        tvPeriod.text = period
        updateTermText(period)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benefit_received)

        val pref = getSharedPreferences(KEY_PREFERENCES_NAME, Context.MODE_PRIVATE)
        // The defaults give a ChoiceDialog, a visible footer and, below, a visible benefit-kind
        // picker.
        val sysDialog = pref.getBoolean(PREFER_SYSTEM_DIALOG, false)
        val footerVisible = pref.getBoolean(PREFER_FOOTER_VISIBILITY, true)

        findViewById<View>(R.id.iv_back).setOnClickListener { view -> onBackClicked(view) }
        val tvTitle = findViewById<TextView>(R.id.tv_ns_title)
        val llBenefitsKind = findViewById<LinearLayout>(R.id.ll_benefits_kind)
        tvBenefitsKind = findViewById(R.id.tv_benefits_kind)
        tvTerm = findViewById(R.id.tv_term)
        rvList = findViewById(R.id.rv_list)
        tvNoReceiveBenefits = findViewById(R.id.tv_no_receive_benefits)
        val iFooter = findViewById<View>(R.id.i_footer)
        val llPeriod = findViewById<LinearLayout>(R.id.ll_period)
        tvPeriod = findViewById(R.id.tv_period)

        iFooter.visibility = if (footerVisible) View.VISIBLE else View.GONE
        tvTitle.text = getString(R.string.ns_benefits_received)
        llPeriod.setOnClickListener { view -> showPeriodDialog(sysDialog, view) }

        // 구매 혜택
        if (pref.getBoolean(PREFER_PURCHASE_BENEFITS_VISIBILITY, true)) {
            // When this row is hidden, tvBenefitsKind keeps its layout text, and loadRewardList
            // still derives its filter code from it.
            llBenefitsKind.visibility = View.VISIBLE
            llBenefitsKind.setOnClickListener { view -> showBenefitsKindDialog(sysDialog, view) }
        }
        else {
            llBenefitsKind.visibility = View.GONE
        }

        // The adapter must be attached before the first request, because onRewardListResult writes
        // into it.
        rvList.layoutManager = LinearLayoutManager(this)
        benefitsAdapter = BenefitsAdapter()
        rvList.adapter = benefitsAdapter

        // The first load uses whatever period text the layout supplies, so the range only covers a
        // real period if that text matches one of the three labels.
        updateTermText(tvPeriod.text.toString())
    }
}

/**
 * Name of the preference file, and the keys read by onCreate and loadRewardList.
 */
private const val KEY_PREFERENCES_NAME = "NStationSDK"
private const val PREFER_SYSTEM_DIALOG = "PREFER_SYSTEM_DIALOG"
private const val PREFER_FOOTER_VISIBILITY = "PREFER_FOOTER_VISIBILITY"
private const val PREFER_PURCHASE_BENEFITS_VISIBILITY = "PREFER_PURCHASE_BENEFITS_VISIBILITY"

/*
 * Polls the campaign state about once a second for six seconds, sending a fresh state request with
 * a new CampaignPollCallback on each tick.
 */
package app.campaign

import android.os.CountDownTimer
import app.api.AdRequest

class CampaignPollTimer(
    val presenter: CampaignPresenter,
    val campaignId: Int,
    val mode: Int,
    val action: Int
) :
    CountDownTimer(6000, 1000) {
    /**
     * When time runs out, polling stops quietly and the presenter's timer slot is freed.
     */
    override fun onFinish() {
        (presenter.authType as CampaignPollTimer?)?.let {
            it.cancel()
            presenter.authType = null
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        val adRequest = AdRequest(presenter.prefs)
        adRequest.requestState(
            campaignId,
            CampaignPollCallback(presenter, campaignId, mode, action)
        )
    }
}

package app.campaign

/** Told the reward key of a finished campaign (kept in CampaignPresenter.redirectUri). */
interface CampActionCallback {
    fun onNstKeyReceived(nstKey: String)
}

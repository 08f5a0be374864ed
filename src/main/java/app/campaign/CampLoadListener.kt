package app.campaign

/** Told when a joined campaign's app may be launched (kept in CampaignPresenter.state). */
interface CampLoadListener {
    fun onLoadComplete()
}

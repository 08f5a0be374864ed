package app.ui.listener

import app.campaign.CampaignType

/** Told the category of the chip just clicked. */
fun interface ChipClickListener {
    fun chipClicked(type: CampaignType)
}

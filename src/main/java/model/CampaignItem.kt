package model

/** A joined campaign the help form can be about. */
class CampaignItem(val campaignId: Int, val joinMcKey: Int)

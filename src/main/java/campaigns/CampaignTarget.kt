/*
 * Gives app.ad.AdCampaign a second name in the campaigns package.
 */
package campaigns

typealias CampaignTarget = app.ad.AdCampaign

package app.campaign

/** Campaign category of the filter chips; the ordinal picks the filter in applyFilter. */
enum class CampaignType { ENTIRE, VISIT, JOIN, QUICK_JOIN, SUBSCRIBE_SNS }

typealias ChipButtonType = CampaignType
typealias FilterType = CampaignType

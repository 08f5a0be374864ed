package app.ad

/** One campaign row of a /req answer, as CampaignPresenter.parseCampaign fills it. */
class CampItem {
    var first = 0
    var second = 0
    var campId = 0
    var bm = 0
    var bmCheck = 0
    var name = ""
    var detailPage = 0
    var packageName = ""
    var joinDesc = ""
    var rewardDesc = ""
    var cta = ""
    var rewardPrice = 0.0
    var priceMark = ""
    var cpsDcPrice = 0
    var retentionType = ""
    var nstKey = ""
    var convFlag = 0
    var orderSeq = 0
    var browserType = 0
    var retentionSec = 0
    var ctvList: ArrayList<AdBanner>? = null
    // Sorts featured rows (1) first; not among the keys parseCampaign reads.
    var featured = 0
}

package common

/** Paths of the offerwall's API (after its host, PREFER_HOST_URL). */
object ApiPaths {
    const val REWARD_LIST = "/rewards"
    const val PATH_AGREE_CONTENTS = "/cs/agree"
    const val PATH_CAMPAIGN_LIST = "/cs/camps"
}

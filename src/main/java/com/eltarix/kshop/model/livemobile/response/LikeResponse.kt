package com.eltarix.kshop.model.livemobile.response

/**
 * Carries one schedule's brdSchdId and an integer likeCount under data.
 */
class LikeResponse (
        val data: LikeData

) : CommonResponse() {

    data class LikeData(
            val brdSchdId: String,
            val likeCount: Int
    )
}

/*
 * Wraps a LikeData payload (brdSchdId and likeCount) in a CommonResponse subclass.
 */
package com.eltarix.kshop.model.livemobile.response

class SendLikeResponse(val data: LikeData) : CommonResponse(){
    data class LikeData (val brdSchdId: String, val likeCount: Int)
}

package com.eltarix.kshop.model.livemobile.response

import com.eltarix.kshop.model.livemobile.ProductInfo

/**
 * The list holds BroadcastInfoResponse.BroadcastInfo, not the BroadcastInfo declared below, so
 * changes to the nested class here do not affect what this response carries.
 */
data class BroadcastInfoListResponse (val data: ArrayList<BroadcastInfoResponse.BroadcastInfo>) : CommonResponse() {
    override fun toString(): String {
        return "BroadcastInfoResponse(data=$data)"
    }

    /**
     * brdStatus and likeCount are var, so they can change after parsing; both take part in equals
     * and hashCode, so changing them while the item sits in a hash-based collection breaks
     * lookups.
     */
    data class BroadcastInfo (
        var brdStatus: String, //방송상태
        val brdType: String, //방송 구분 코드
        val brdSchdId: String, //방송관리ID
        val brdBgnDtm: Long, //방송 시작 일시
        val brdClDtm: Long, //방송 마감 일시
        val rtmpUrl: String, //RTMP URL (송출정보)
        val playbackUrl: String, //back-up 영상 url
        val chatGroupId: String, //채팅그룹ID
        val chatHeight: String, //채팅창 높이 (tv)
        var likeCount: Int, //좋아요 카운트
        val backgroundImgUrl: String?, //방송시작 전, 마감 후 사용할 백그라운드 이미지
        val chatUserYN: String, //채팅사용자여부
        val shImgList: List<ImageData>, //숏클립 이미지
        val pcImgList: List<ImageData>, //온에어 상품
        val emoticonList: List<ImageData>, //채팅이모티콘 리스트
        val prdList: List<ProductInfo>?, //exhibition 상품 정보
        val deepLinkUrl: String? //딥링크 url
    ) {
        /**
         * Replaces the generated toString, so a newly added property must also be added here.
         */
        override fun toString(): String {
            return "BroadcastInfo(brdStatus='$brdStatus', brdType='$brdType', brdSchdId='$brdSchdId', " +
                    "brdBgnDtm=$brdBgnDtm, brdClDtm=$brdClDtm, rtmpUrl='$rtmpUrl', playbackUrl='$playbackUrl', " +
                    "chatGroupId='$chatGroupId', chatHeight='$chatHeight', likeCount=$likeCount, " +
                    "backgroundImgUrl=$backgroundImgUrl, chatUserYN='$chatUserYN', shImgList=$shImgList, " +
                    "pcImgList=$pcImgList, emoticonList=$emoticonList, prdList=$prdList, deepLinkUrl=$deepLinkUrl)"
        }
    }

    data class ImageData (val imgUrl: String, val imgTitle: String) {
        override fun toString(): String {
            return "ImageData(imgUrl='$imgUrl', imgTitle='$imgTitle')"
        }
    }
}

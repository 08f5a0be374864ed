package com.eltarix.kshop.model.livemobile.response

import com.eltarix.kshop.model.livemobile.ProductInfo

/**
 * Generated equals, hashCode and toString use only data; resultCode and resultMessage from
 * CommonResponse are left out.
 */
data class BroadcastInfoResponse(
    val data: BroadcastInfo
) : CommonResponse() {

    /**
     * Some fields are var so they can be updated in place. copy() passes the same list references,
     * so a copy shares its lists with the original.
     */
    data class BroadcastInfo(
        /* 방송 상태 */
        var brdStatus: String,
        /* 방송 유형 */
        var brdType: String,
        /* 방송 스케쥴 ID */
        var brdSchdId: String,
        /* 방송 시작일시 */
        val brdBgnDtm: Long,
        /* 방송 종료일시 */
        val brdClDtm: Long,
        /* 스트리밍 주소 */
        val rtmpUrl: String,
        /* 스트리밍 플레이백 주소 */
        var playbackUrl: String,
        /* 그룹채팅 그룹 ID */
        val chatGroupId: String,
        /* 채팅창 높이 설정 */
        val chatHeight: String,
        /* 좋아요 누적 숫자 */
        var likeCount: Int,
        /* 배경 이미지 URL */
        val backgroundImgUrl: String?,
        /* 사용자 채팅 여부 (Y/N) */
        val chatUserYN: String,
        /* 모바일 이미지 URL */
        val shImgList: List<ImageData>,
        /* PC 이미지 URL */
        val pcImgList: List<ImageData>?,
        /* 이모티콘 설정 */
        val emoticonList: List<ImageData>,
        /* 방송 상품 목록 */
        var prdList: List<ProductInfo>?,
        /* 방송 딥링크 주소 */
        val deepLinkUrl: String?
    ) {
        /* 현재 값 그대로 새 인스턴스 생성 */
        fun copy(): BroadcastInfo = BroadcastInfo(
            brdStatus, brdType, brdSchdId, brdBgnDtm, brdClDtm, rtmpUrl, playbackUrl,
            chatGroupId, chatHeight, likeCount, backgroundImgUrl, chatUserYN, shImgList, pcImgList,
            emoticonList, prdList, deepLinkUrl
        )
    }

    data class ImageData(
        val imgUrl: String,
        val imgTitle: String
    ) {
        /**
         * Each value is quoted, so an empty string shows as imgUrl=''.
         */
        override fun toString(): String {
            return "ImageData(imgUrl='$imgUrl', imgTitle='$imgTitle')"
        }
    }
}

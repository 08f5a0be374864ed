package com.eltarix.kshop.data

import android.os.Message
import com.eltarix.kshop.api.response.IntroResponse

/**
 * 앱 사용 중 유틸 데이터를 임시 저장
 */
class AppGlobalData {
    /** 인트로 정보 */
    var introInfo: IntroResponse? = null

    /** 유저 정보 */
    var userInfo: UserInfo? = null

    /** 결과 메시지 */
    var resultMsg: Message? = null

    /**
     * Drops all three cached values at once.
     */
    fun clear() {
        introInfo = null
        userInfo = null
        resultMsg = null
    }

    /** 닫기 팝업 정보 가져오기 */
    fun getClosePopupInfo(): IntroResponse.ClosePopupInfo? {
        introInfo ?: return null
        introInfo?.data ?: return null
        // A popup with a null or empty image counts as absent, so callers get null; otherwise a
        // new copy is returned.
        return introInfo?.data?.closePopupInfo?.let { info ->
            if (info.image == null || "".equals(info.image)) {
                null
            } else {
                IntroResponse.ClosePopupInfo(info.image, info.link)
            }
        }
    }
}

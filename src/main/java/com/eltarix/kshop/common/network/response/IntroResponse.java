package com.eltarix.kshop.common.network.response;

import java.util.ArrayList;

/**
 * Intro 응답에 대한 데이터 바인딩 클래스
 */
public class IntroResponse extends BaseResponse {
    /** IntroResponseData */
    public IntroResponseData data;

    /**
     * Intro 응답 데이터를 바인딩하기 위한 클래스
     */
    public class IntroResponseData {
        /** 앱 정보 */
        public AppInfoBean appInfo;

        /** Alert 정보 */
        public AlertBean alert;

        /** 스플래시 정보 */
        public ArrayList<SplashBean> splash;

        /** 사용자 데이터 */
        public CustomerBean customer;

        /** 팝업 이미지 정보 */
        public ArrayList<PopupBean> popup;
    }
}

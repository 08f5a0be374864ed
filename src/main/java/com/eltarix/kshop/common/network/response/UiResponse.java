package com.eltarix.kshop.common.network.response;

import java.util.ArrayList;

/**
 * ui 값을 응답하기위한 클래스
 */
public class UiResponse extends BaseResponse {
    /** UiResponseData */
    public UiResponseData data;

    /**
     * UI 응답 데이터를 바인딩하기 위한 클래스
     */
    public class UiResponseData {
        /** LinkedUrls Data Binding */
        public LinkedUrlBean url;

        /** lnb Data Binding */
        public LnbBean lnb;

        /** gnb Entity Binding */
        public ArrayList<MenuBean> gnb;
    }

}

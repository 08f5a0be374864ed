package com.eltarix.kshop.common.network.response;

/**
 * Bridge 호출 응답에 대한 데이터 바인딩 클래스
 */
public class BridgeResponse extends BaseResponse {
    /** BridgeResponseData */
    public BridgeResponseData data;

    /**
     * bridge 응답 데이터를 바인딩하기 위한 클래스
     */
    public class BridgeResponseData {
        /** 단축 URL */
        public String shortUrl;
    }
}

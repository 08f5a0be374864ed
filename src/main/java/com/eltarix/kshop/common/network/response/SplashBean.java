package com.eltarix.kshop.common.network.response;

/**
 * 앱 시작 스플래시 이미지에 대한 데이터 바인딩 클래스
 */
public class SplashBean {
    /** 이미지 경로 */
    public String imgUrl;
}

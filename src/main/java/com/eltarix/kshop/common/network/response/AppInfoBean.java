package com.eltarix.kshop.common.network.response;

/**
 * 메인 화면 Intro 전송 데이터 중 앱 정보를 구성하기위한 데이터 바인딩 클래스
 */
public class AppInfoBean {
    /** 앱 버전 */
    public String appVersion;

    /** 다운로드 주소 */
    public String downloadUrl;
}

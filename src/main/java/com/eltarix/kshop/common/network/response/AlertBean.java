package com.eltarix.kshop.common.network.response;

/**
 * 메인 화면 Intro 전송 데이터 중 Alert 정보를 구성하기위한 데이터 바인딩 클래스
 */
public class AlertBean {
    /** 경고 유형 */
    public String type;

    /** 경고 제목 */
    public String title;

    /** 경고 메시지 */
    public String message;

    /** 랜딩 주소 */
    public String linkUrl;
}

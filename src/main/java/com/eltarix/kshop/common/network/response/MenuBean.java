package com.eltarix.kshop.common.network.response;

/**
 * 메인 화면 UI 전송 데이터 중 메뉴 아이템을 구성하기위한 데이터 바인딩 클래스
 */
public class MenuBean {
    /** 아이콘 및 이미지 URL 정보 */
    public String imgUrl;

    /** 랜딩 페이지 URL 정보 */
    public String linkUrl;

    /** 메뉴 표시 라벨 */
    public String text;

    /** 메뉴 라벨 표시 색상 */
    public String textColor;

    /**
     * This is kept as a plain string next to the menu's link and label.
     */
    public String adbrixCode;
}

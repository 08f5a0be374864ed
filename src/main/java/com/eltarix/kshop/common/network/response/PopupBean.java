package com.eltarix.kshop.common.network.response;

/**
 * 팝업 이미지에 대한 데이터 바인딩 클래스
 */
public class PopupBean {
    /** 이미지 경로 */
    public String imgUrl;

    /** 클릭시 이동할 경로 */
    public String linkUrl;
}

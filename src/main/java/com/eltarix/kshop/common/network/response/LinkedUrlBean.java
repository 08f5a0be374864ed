package com.eltarix.kshop.common.network.response;

/**
 * 메인 화면 UI 전송 데이터 중 Link URL을 구성하기위한 데이터 바인딩 클래스
 */
public class LinkedUrlBean {
    /** 장바구니 페이지 랜딩 주소 */
    public String cart;

    /** 검색 페이지 랜딩 주소 */
    public String search;

    /** KCP 결과 페이지 주소 */
    public String kcpResult;

    /** My Page */
    public String myPage;
}

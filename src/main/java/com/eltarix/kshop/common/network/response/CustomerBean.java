package com.eltarix.kshop.common.network.response;

/**
 * Customer 정보를 구성하기위한 데이터 바인딩 클래스
 */
public class CustomerBean {
    /** 사용자 고유 ID */
    public String memId;

    /** 사용자명 */
    public String custName;

    /** 장바구니 개수 */
    public int cartCount;

    /** 유효기간 */
    public long expires;

    /** 위시리스트 개수 */
    public int wishCount;

    /** 푸시 개수 */
    public int pushCount;

    /**
     * This is kept as received and printed by CustomerResponse.toString.
     */
    public String mc;
    
    public String cs;
}

package com.eltarix.kshop.common.network.response;

import java.util.ArrayList;

/**
 * Purchase 아이템에 대한 데이터 바인딩 클래스
 */
public class PurchaseBean {
    /** 구매 제품 정보 */
    public ArrayList<PurchaseItemBean> products;

    /**
     * This is a non-static inner class, so each instance needs an enclosing PurchaseBean. Every
     * field, including price and quantity, is a String.
     */
    public class PurchaseItemBean {
        /** 상품id */
        public String productID;

        /** 상품명 */
        public String productName;

        /** 구매금액 */
        public String price;

        /** 구매수량 */
        public String quantity;

        /** 결제화폐정보 */
        public String currency;

        /** 구매주문번호 */
        public String orderID;

        /** 카테고리 */
        public String category;
    }
}

/*
 * Response wrapper whose only payload is a CustomerBean; toString renders that bean as labelled
 * lines, one per field.
 */
package com.eltarix.kshop.common.network.response;

/**
 * Customer 응답에 대한 데이터 바인딩 클래스
 */
public class CustomerResponse extends BaseResponse {
    /** CustomerBean */
    public CustomerBean data;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[CustomerResponse Data]");

        // A missing payload gives a placeholder line instead of failing; expires is left out of
        // the output.
        if(data == null) {
            sb.append("\nCustomer Data is Null");
        }
        else {
            sb.append("\ndata.memId : " + data.memId)
            .append("\ndata.custName : " + data.custName)
            .append("\ndata.wishCount : " + data.wishCount)
            .append("\ndata.cartCount : " + data.cartCount)
            .append("\ndata.pushCount : " + data.pushCount)
            .append("\ndata.mc : " + data.mc)
            .append("\ndata.cs : " + data.cs);
        }

        return sb.toString();
    }
}

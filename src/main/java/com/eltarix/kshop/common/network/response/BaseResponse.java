package com.eltarix.kshop.common.network.response;

/**
 * 응답 데이터 기본 정보를 바인딩하기위한 데이터 클래스
 */
public abstract class BaseResponse {
    /** 응답 코드 */
    public int status;

    /** 응답 결과 */
    public String result;

    /** 응답 메시지 */
    public String message;
}

/*
 * Base response holding a result code and message, both empty by default; success means the code
 * is exactly "200".
 */
package com.eltarix.kshop.model.livemobile.response

open class CommonResponse(
    /* 결과 코드 */
    open var resultCode: String = "",
    /* 결과 메시지 */
    open var resultMessage: String = ""
) {
    open fun isSuccess() = resultCode == "200"
}

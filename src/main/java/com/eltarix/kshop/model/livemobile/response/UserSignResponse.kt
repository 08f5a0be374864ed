/*
 * Wraps a UserSign payload in a CommonResponse subclass; UserSign mixes camelCase fields with
 * capitalized ActionStatus, ErrorCode and ErrorInfo.
 */
package com.eltarix.kshop.model.livemobile.response

data class UserSignResponse(val data: UserSign) : CommonResponse() {
    data class UserSign (
        val userSigKey: String,
        val sdkAppId: Int,
        val cstId: String, val ActionStatus: String, val ErrorCode: Int, val ErrorInfo: String) {

        /**
         * Replaces the generated toString with one that quotes each string field and prints
         * userSigKey in plain text.
         */
        override fun toString(): String {
            return "UserSign(userSigKey='$userSigKey', sdkAppId=$sdkAppId, cstId='$cstId', ActionStatus='$ActionStatus', ErrorCode=$ErrorCode, ErrorInfo='$ErrorInfo')"
        }
    }
}

/*
 * NetworkResponse with only resultCode and resultMessage, both starting empty and printed by
 * toString.
 */
package com.eltarix.kshop.model.network

class AgreeResponse : NetworkResponse {
    override var resultCode = ""
    override var resultMessage = ""

    override fun toString(): String {
        return "AgreeResponse(resultCode='$resultCode', resultMessage='$resultMessage')"
    }

}

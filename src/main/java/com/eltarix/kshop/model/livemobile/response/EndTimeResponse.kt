/*
 * Carries a broadcast status alongside the inherited result code and message.
 */
package com.eltarix.kshop.model.livemobile.response

data class EndTimeResponse(
    /* 방송 상태 */
    val brdStatus: String
): CommonResponse()

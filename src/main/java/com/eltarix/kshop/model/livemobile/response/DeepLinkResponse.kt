package com.eltarix.kshop.model.livemobile.response

/**
 * Equality and hashing use deepLinkUrl only, not the inherited result fields.
 */
data class DeepLinkResponse(
    /* 방송 딥링크 주소 */
    val deepLinkUrl: String
) : CommonResponse()

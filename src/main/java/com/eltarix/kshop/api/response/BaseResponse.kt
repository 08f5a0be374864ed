package com.eltarix.kshop.api.response

import serialization.JsonName

open class BaseResponse(
    @JsonName("resultCode") var code: String? = null,
    @JsonName("resultMessage") var message: String? = null,
) {
    /**
     * Only the exact code "200" succeeds; null or any other value fails.
     */
    open val isSuccessful: Boolean
        get() = "200" == code
}

package com.eltarix.kshop.model.livemobile.response

import com.google.gson.annotations.SerializedName

/**
 * Does not extend CommonResponse; result and maxreward are read directly at top level.
 */
data class PostMaxRewardResponse(
        @SerializedName("result")
        var result: Int,
        @SerializedName("maxreward")
        var maxreward: String
)

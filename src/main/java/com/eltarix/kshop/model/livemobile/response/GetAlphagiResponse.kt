/*
 * Gson model that wraps a single integer result under the data key of a CommonResponse.
 */
package com.eltarix.kshop.model.livemobile.response

import com.google.gson.annotations.SerializedName

data class GetAlphagiResponse(
        @SerializedName("data")
        var data: Data
) : CommonResponse() {

    data class Data(
            @SerializedName("result")
            var result: Int
    )

}

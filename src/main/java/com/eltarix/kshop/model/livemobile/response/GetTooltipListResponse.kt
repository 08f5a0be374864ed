/*
 * Gson model whose data holds a list of tooltip entries, each pairing an idx number with msg text;
 * every level, including list elements, may be null.
 */
package com.eltarix.kshop.model.livemobile.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class GetTooltipListResponse(
        @SerializedName("data")
        val `data`: Data?

) : CommonResponse() {

    data class Data(
            @SerializedName("tooltip")
            val tooltip: ArrayList<Tooltip?>?
    )

    data class Tooltip(
            @SerializedName("idx")
            val idx: Int?,
            @SerializedName("msg")
            val msg: String?
    )
}

/*
 * Gson model whose data holds a current schedule id plus today's list of entries, each with a
 * brdSchdId and two Long values.
 */
package com.eltarix.kshop.model.livemobile.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class GetLiveBroadcastStatusResponse(
        @SerializedName("data")
        val `data`: Data?

) : CommonResponse() {

    data class Data(
            @SerializedName("currBrdSchdId")
            val currBrdSchdId: String?,
            @SerializedName("todayBrdList")
            val todayBrdList: ArrayList<TodayBrdList?>?
    )

    /**
     * Every level, including list elements, is nullable, so absent keys become nulls that callers
     * must check one by one.
     */
    data class TodayBrdList(
            @SerializedName("brdSchdId")
            val brdSchdId: String?,
            @SerializedName("brdBgnDtm")
            val brdBgnDtm: Long?,
            @SerializedName("brdClDtm")
            val brdClDtm: Long?
    )
}

/*
 * Gson model whose data object reuses GetBroadcastMainListResponse's BrdInfo and CmmUrl types, so
 * detail and main-list payloads parse into the same classes.
 */
package com.eltarix.kshop.model.livemobile.response

import com.google.gson.annotations.SerializedName

data class GetBroadcastDetailInfoResponse(
        @SerializedName("data")
        var data: Data
): CommonResponse() {

        data class Data(
                @SerializedName("brdInfo")
                var brdInfo: GetBroadcastMainListResponse.BrdInfo,
                @SerializedName("cmmUrl")
                var cmmUrl: GetBroadcastMainListResponse.CmmUrl
        )

}

/*
 * Gson-mapped list of push messages. Each Item holds campaign ids, text, an image URL and an
 * optional URL scheme wrapped in DeepLinkInfo.
 */
package com.eltarix.kshop.data

import com.google.gson.annotations.SerializedName

data class PushItems(
    var items: List<Item>?
) {
    /**
     * varId is the only field declared non-nullable. Every other field accepts null.
     */
    data class Item(
        @SerializedName("camp_id")
        var campId: String?,

        @SerializedName("camp_type")
        var campType: String?,

        @SerializedName("created_at")
        var date: String?,

        @SerializedName("deep_links")
        var deepLinkInfo: DeepLinkInfo?,

        @SerializedName("image_url")
        var imageUrl: String?,

        @SerializedName("message")
        var message: String?,

        @SerializedName("title")
        var title: String?,

        @SerializedName("variant_id")
        var varId: Int
    )

    data class DeepLinkInfo(
        @SerializedName("ins_dl_url_scheme")
        var deepLink: String?
    )
}

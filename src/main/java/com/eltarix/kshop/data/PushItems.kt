package com.eltarix.kshop.data

import R4.b_2

data class PushItems(
    var items: List<Item>?
) {
    /**
     * Every field but varId may be null; varId is a non-null Int.
     */
    data class Item(
        @b_2("camp_id")
        var campId: String?,

        @b_2("camp_type")
        var campType: String?,

        @b_2("created_at")
        var date: String?,

        @b_2("deep_links")
        var deepLinkInfo: DeepLinkInfo?,

        @b_2("image_url")
        var imageUrl: String?,

        @b_2("message")
        var message: String?,

        @b_2("title")
        var title: String?,

        @b_2("variant_id")
        var varId: Int
    )

    /**
     * Only the URL-scheme deep link is read from deep_links.
     */
    data class DeepLinkInfo(
        @b_2("ins_dl_url_scheme")
        var deepLink: String?
    )
}

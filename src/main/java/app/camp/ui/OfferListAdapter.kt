package app.camp.ui

/** The offer list's adapter and row holder under the names the click listeners use. */
typealias OfferListAdapter = ProductListAdapter
typealias OfferViewHolder = ItemViewHolder

package com.eltarix.kshop.model.analytics

/** The names of the app events the screens are told of (the "name" of each value). */
enum class TrackingKey {
    BOTTOM_VISIBLE,
}

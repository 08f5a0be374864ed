package com.eltarix.kshop.model.analytics

/** The app's events told to its observers, by the "name" of the event's map. */
enum class TrackingKey {
    BOTTOM_VISIBLE,
}

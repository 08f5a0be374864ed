package app.campaign

/** Which SDK screen is running: the offer list or the carousel. */
enum class OfferWallType { OFFERWALL, CAROUSEL }

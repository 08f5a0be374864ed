package app.ui.handlers

/** How a screen comes in and goes out (BaseAppActivity.applyTransition picks the animations by ordinal). */
enum class JsBridgeHandler { NONE, R2L, B2T, DEVICE_DEFAULT }

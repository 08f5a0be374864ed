package base

/** How a screen is shown. */
enum class ScreenMode { NONE }

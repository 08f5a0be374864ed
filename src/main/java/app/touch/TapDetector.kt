package app.touch

/** Tells repeated taps (0 to 300 ms apart) from single ones; [handleTap] acts on each tap. */
abstract class TapDetector {
    var lastTapTime = 0L
    var isRepeatTap = false

    abstract fun handleTap()
}

package common

/** The live player on the screen: whether it plays, and its move to and from the background. */
class ForegroundPlayer {
    var isPlaying = false
        private set
    var isBackground = false
        private set

    fun switchBackground() {
        isBackground = true
    }

    fun switchForeground() {
        isBackground = false
    }

    companion object {
        val instance = ForegroundPlayer()
    }
}

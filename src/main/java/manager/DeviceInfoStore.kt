package manager

import android.content.Context

/** The device's screen size, which the intro request reports. */
class DeviceInfoStore {
    var screenWidth = 0
        private set
    var screenHeight = 0
        private set

    fun init(context: Context) {
        context.resources.displayMetrics.let {
            screenWidth = it.widthPixels
            screenHeight = it.heightPixels
        }
    }

    companion object {
        val instance = DeviceInfoStore()
    }
}

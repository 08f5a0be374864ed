package E0

import android.media.MediaCodecInfo

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
interface c_2 {
    fun c(index: Int): MediaCodecInfo
    fun k(): Int
    fun h(feature: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean
    fun o(feature: String, mimeType: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean
    fun q(): Boolean
}

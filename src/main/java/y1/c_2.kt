package y1

import android.media.MediaExtractor
import android.media.MediaMetadataRetriever

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
interface c_2 {
    fun m(retriever: MediaMetadataRetriever, o: Any)
    fun z(extractor: MediaExtractor, o: Any)
}

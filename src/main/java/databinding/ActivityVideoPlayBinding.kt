/*
 * Binds the video player screen. inflate builds activity_video_play without a parent and finds the
 * video area, the three speed buttons, the auto-play label and the loading cover under its root.
 * All of these are typed as plain View, so only View methods are reachable without a cast.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import com.eltarix.kshop.R

/** The binding of activity_video_play: the speed buttons, the auto-play label and the loading cover. */
class ActivityVideoPlayBinding(
    val root: View,
    val videoLayout: View,
    val speed1: View,
    val speed2: View,
    val speed4: View,
    val tvAutoPlay: View,
    val lLoading: View,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityVideoPlayBinding {
            val root = inflater.inflate(R.layout.activity_video_play, null, false)
            return ActivityVideoPlayBinding(
                root,
                root.findViewById(R.id.videoLayout),
                root.findViewById(R.id.speed1),
                root.findViewById(R.id.speed2),
                root.findViewById(R.id.speed4),
                root.findViewById(R.id.tvAutoPlay),
                root.findViewById(R.id.lLoading),
            )
        }
    }
}

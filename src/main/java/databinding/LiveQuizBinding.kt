/*
 * Binds the live quiz panel. inflate builds live_quiz against the parent and optionally attaches
 * it. It finds the close button, the progress container and its progress bar, the quiz count and
 * question texts, the correct-answer mark and the answers' LinearLayout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.eltarix.kshop.R

/** The binding of live_quiz: the question, its answers, the countdown and the result. */
class LiveQuizBinding(
    val root: View,
    val btnClose: View,
    val flProgressContainer: View,
    val ivCorrectAnswer: View,
    val countProgress: ProgressBar,
    val tvQuizCount: TextView,
    val tvQuestion: TextView,
    val llAnswerContainer: LinearLayout,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LiveQuizBinding {
            val root = inflater.inflate(R.layout.live_quiz, parent, false)
            if (attachToParent) parent?.addView(root)
            // Arguments are positional and follow the constructor's order. Adding a view to the
            // quiz means adding a field, a layout id and an argument in the matching place.
            return LiveQuizBinding(
                root,
                root.findViewById(R.id.btnClose),
                root.findViewById(R.id.flProgressContainer),
                root.findViewById(R.id.ivCorrectAnswer),
                root.findViewById(R.id.countProgress),
                root.findViewById(R.id.tvQuizCount),
                root.findViewById(R.id.tvQuestion),
                root.findViewById(R.id.llAnswerContainer),
            )
        }
    }
}

/*
 * Chooses between two touch roles by kind. For kind 0 the target is a SettingActivity: a press
 * launches ServerSelectDialogTask in the view's lifecycle scope and keeps its Job in pendingTask,
 * and a lift or cancel cancels that Job. For other kinds the target is a TapDetector, updated on
 * each lift.
 */
package app.ui.handlers

import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.touch.TapDetector
import com.eltarix.kshop.SettingActivity
import kotlinx.coroutines.launch

/**
 * 터치 리스너
 * kind 0: 누르는 동안 ServerSelectDialogTask 실행, 손을 떼거나 취소되면 작업 취소 (SettingActivity)
 * 그 외: 300ms 이내 연속 탭 여부를 기록 (TapDetector)
 */
class SettingsTouchListener(
    private val kind: Int,
    private val target: Any
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                val activity = target as SettingActivity
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        val context = view.context
                        val lifecycleOwner = context as? LifecycleOwner
                        // If the context is not a LifecycleOwner, pendingTask becomes null and the
                        // later cancel does nothing.
                        activity.pendingTask = if (lifecycleOwner != null) {
                            val scope = lifecycleOwner.lifecycleScope
                            scope.launch { ServerSelectDialogTask(activity).run() }
                        } else {
                            null
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        activity.pendingTask?.cancel(null)
                    }
                }
                // Returning true consumes the press, which is needed to keep receiving its
                // ACTION_UP and ACTION_CANCEL.
                return true
            }
            else -> {
                val tapDetector = target as TapDetector
                if (event.action == MotionEvent.ACTION_UP) {
                    val diff = System.currentTimeMillis() - tapDetector.lastTapTime
                    // A lift 200 ms after the previous one keeps isRepeatTap unchanged; a lift
                    // after 500 ms, or a negative gap, clears it before handleTap runs.
                    if (!(diff >= 0L && diff <= 300L)) {
                        tapDetector.isRepeatTap = false
                    }
                    tapDetector.handleTap()
                    tapDetector.isRepeatTap = true
                    tapDetector.lastTapTime = System.currentTimeMillis()
                }
                // Returning false leaves the event for the view's own handling.
                return false
            }
        }
    }
}

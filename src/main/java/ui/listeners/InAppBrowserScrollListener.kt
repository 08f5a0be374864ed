package ui.listeners

import android.view.View
import com.mitetix.nstation.ui.activity.InAppBrowserActivity

/**
 * Posts the countdown on scrolling and calls task 300 ms after the last change.
 */
class InAppBrowserScrollListener(private val activity: InAppBrowserActivity) : View.OnScrollChangeListener {
    override fun onScrollChange(view: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Only scrollY is compared, so horizontal-only scrolling is ignored.
        if (scrollY == activity.lastScrollY) return // 変化なし
        activity.lastScrollY = scrollY

        // 既にタイマーが作動しており、完了していなければ何もしない
        if (!activity.scheduled) {
            activity.scheduled = true
            // Without a handler the flag is still set, so no countdown is posted until it is
            // cleared.
            if (activity.handler != null) activity.handler!!.postDelayed(activity.countdownRunnable!!, 1000)
        }

        // scroll() は連続で呼び出されるため、少し遅めにする
        // scroll() が呼び出されている間、onScrollStopped() は動作させず、scroll() が終わってから動作させる (被り対策)
        activity.uiHandler.removeCallbacks(activity.task)
        // Remove-then-post debounces. For example, changes at 0, 100 and 200 ms run the task once,
        // at 500 ms.
        activity.uiHandler.postDelayed(activity.task, 300)
    }
}

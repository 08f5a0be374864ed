/*
 * Observer that waits for the view model's intent event to become true, then detaches itself and
 * opens the landing URL parsed from the activity's current intent, if one is found.
 */
package app.ui.handlers

import androidx.lifecycle.Observer
import app.notice.MainViewModel
import com.eltarix.kshop.MainActivity

class IntentObserver(
    private val viewModel: MainViewModel,
    private val activity: MainActivity
) : Observer<Boolean> {

    override fun onChanged(t: Boolean): Unit = with(viewModel.onIntentEvent) {
        // Checks the LiveData's current value rather than the delivered argument; false or null
        // leaves the observer attached.
        if (value == true) {
            removeObserver(this@IntentObserver)

            val url = activity.parseLandingUrl(activity.intent)
            if (url != null) {
                activity.openLandingUrl(url)
            }
        }
    }
}

/*
 * Opens the store using the update link from the intro response, which may be null, then finishes
 * the intro activity.
 */
package app.ui.handlers

import app.hybrid.AppUtils
import com.eltarix.kshop.IntroActivity
import com.eltarix.kshop.api.response.IntroResponse

class UpdateLinkAction(
    private val activity: IntroActivity,
    private val response: IntroResponse
) : () -> Unit {

    override fun invoke() {
        val linkUrl = response.data?.updateInfo?.linkUrl
        AppUtils.openStore(activity, linkUrl)
        activity.finish()
    }
}

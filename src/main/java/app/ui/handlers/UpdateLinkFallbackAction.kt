/*
 * Takes the same steps as UpdateLinkAction: it hands the possibly null update link to
 * AppUtils.openStore, then closes the intro activity.
 */
package app.ui.handlers

import app.hybrid.AppUtils
import com.eltarix.kshop.IntroActivity
import com.eltarix.kshop.api.response.IntroResponse

class UpdateLinkFallbackAction(
    private val activity: IntroActivity,
    private val response: IntroResponse
) : () -> Unit {

    override fun invoke() {
        val linkUrl = response.data?.updateInfo?.linkUrl
        AppUtils.openStore(activity, linkUrl)
        activity.finish()
    }
}

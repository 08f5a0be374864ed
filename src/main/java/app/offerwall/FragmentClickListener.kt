/*
 * Handles clicks for the offerwall fragment, switching on the action code given at construction.
 * Action 0 opens WebViewActivity with a localized title and a reward inquiry page URL, and every
 * other code asks the fragment to request its offers again.
 */
package app.offerwall

import android.content.Intent
import android.view.View
import app.campaign.NStationUtils
import com.eltarix.kshop.R
import com.mitetix.nstation.ui.activity.WebViewActivity

internal class FragmentClickListener(private val fragment: OfferwallFragment, private val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val intent = Intent(fragment.context, WebViewActivity::class.java)
                intent.putExtra("title", fragment.getString(R.string.title_reward_inquiry))
                // The page address is the base from buildCdnUrl with "reward-inquiry.html"
                // appended as a last path segment, and it is passed as a string in the "lurl"
                // extra.
                val uri = NStationUtils.buildCdnUrl(fragment.requireContext()).appendPath("reward-inquiry.html").build()
                uri.toString()
                intent.putExtra("lurl", uri.toString())
                fragment.requireContext().startActivity(intent)
            }

            else -> {
                // The request is skipped while the fragment has no adapter, because the offer
                // response handler dereferences adapter with !!.
                if (fragment.adapter != null) fragment.requestOffers()
            }
        }
    }

}

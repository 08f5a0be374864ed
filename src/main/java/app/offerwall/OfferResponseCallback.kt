/*
 * Handles the offer list answer: on success it rebuilds the fragment's six campaign lists from
 * four JSON arrays, totals their reward prices and passes one group of three lists to the adapter
 * according to the selected tab. Every entry in each array goes through the same steps: it is
 * skipped if fragment.hasTargetPackageInstalled returns true, parsed with
 * CampaignPresenter.parseCampaign using the top-level adtype and rewardtype, sorted into a list,
 * added to the total, and may supply the price mark. On failure an error panel with a retry button
 * is shown instead, and both paths close the loading dialog.
 */
package app.offerwall

import android.view.View
import android.widget.TextView
import app.api.ResponseCallback
import app.campaign.CampaignPresenter
import app.campaign.NStationUtils
import app.dialog.PopupDialog
import com.eltarix.kshop.R
import app.ui.handlers.DialogDismissClickListener
import org.json.JSONObject
import java.util.Locale

internal class OfferResponseCallback(val fragment: OfferwallFragment) : ResponseCallback {
    override fun onResponse(success: Boolean, obj: Any, response: String) {
        // The answer is dropped when the fragment is detached (activity is null) or its activity
        // is finishing, since the rest of the method needs a live activity.
        if (fragment.activity?.isFinishing != false) return

        if (success) {
            fragment.llErrorRefresh.visibility = View.GONE
            // All six lists are replaced before parsing, so a repeated request never stacks
            // entries on top of earlier results.
            fragment.offers = ArrayList()
            fragment.banners = ArrayList()
            fragment.carousels = ArrayList()
            fragment.notices = ArrayList()
            fragment.campaigns = ArrayList()
            fragment.pendingOffers = ArrayList()

            var price = 0.0
            var priceMark: String? = null
            try {
                val json: JSONObject = obj as JSONObject
                val campaigns = json.optJSONArray("camp")
                val type = json.optInt("adtype", -1)
                val rewardType = json.optInt("rewardtype", -1)
                // A missing pricedecimal is stored as -1, and a missing noticecontents as the
                // literal text "null".
                val priceDecimal = json.optInt("pricedecimal", -1)
                val noticeContents = json.optString("noticecontents", "null")
                val prefsEditor = fragment.getPrefs().edit()
                prefsEditor.putInt("PREFER_PRICE_DECIMAL", priceDecimal).apply()
                prefsEditor.putString("PREFER_NOTICE_CONTENTS", noticeContents).apply()

                if ((campaigns != null) && (campaigns.length() > 0)) {
                    val count = campaigns.length()
                    for (i in 0 until count) {
                        val o = campaigns.getJSONObject(i)
                        // An entry for which this returns true adds nothing to any list, the total
                        // or the mark.
                        if (fragment.hasTargetPackageInstalled(o)) continue

                        val camp = CampaignPresenter.parseCampaign(o, type, rewardType)
                        // Entries whose bm is 4 go to banners (shown on tab 1), and all others go
                        // to offers (tab 0); the housemd loop below splits the same way into
                        // notices and carousels.
                        if (camp.bm == 4) {
                            fragment.banners.add(camp)
                        } else {
                            fragment.offers.add(camp)
                        }
                        // The total spans every kept entry of all four arrays, whatever its list;
                        // for example, kept rewards of 100 and 50 give 150.
                        price += camp.rewardPrice
                        // Only the first non-null mark is kept, so entries with other marks still
                        // add their price under that one mark.
                        if (priceMark == null) priceMark = camp.priceMark
                    }
                }
                if (json.has("housemd")) {
                    val listOfferwall = json.optJSONArray("housemd")
                    if ((listOfferwall != null) && (listOfferwall.length() > 0)) {
                        val count: Int = listOfferwall.length()
                        for (i in 0 until count) {
                            val o: JSONObject = listOfferwall.getJSONObject(i)
                            if (fragment.hasTargetPackageInstalled(o)) continue

                            val camp = CampaignPresenter.parseCampaign(o, type, rewardType)
                            if (camp.bm == 4) {
                                fragment.notices.add(camp)
                            } else {
                                fragment.carousels.add(camp)
                            }
                            price += camp.rewardPrice
                            if (priceMark == null) priceMark = camp.priceMark
                        }
                    }
                }
                if (json.has("bannerofferwall")) {
                    val offerwallCamps = json.optJSONArray("bannerofferwall")
                    if ((offerwallCamps != null) && (offerwallCamps.length() > 0)) {
                        val count: Int = offerwallCamps.length()
                        for (i in 0 until count) {
                            val o: JSONObject = offerwallCamps.getJSONObject(i)
                            if (fragment.hasTargetPackageInstalled(o)) continue

                            val camp = CampaignPresenter.parseCampaign(o, type, rewardType)
                            // Every kept bannerofferwall entry goes to campaigns (tab 0), with no
                            // bm split.
                            fragment.campaigns.add(camp)
                            price += camp.rewardPrice
                            if (priceMark == null) priceMark = camp.priceMark
                        }
                    }
                }
                if (json.has("bannercpsda")) {
                    val cpsCamps = json.optJSONArray("bannercpsda")
                    if ((cpsCamps != null) && (cpsCamps.length() > 0)) {
                        val count: Int = cpsCamps.length()
                        for (i in 0 until count) {
                            val o: JSONObject = cpsCamps.getJSONObject(i)
                            if (fragment.hasTargetPackageInstalled(o)) continue

                            val camp = CampaignPresenter.parseCampaign(o, type, rewardType)
                            // Every kept bannercpsda entry goes to pendingOffers (tab 1).
                            fragment.pendingOffers.add(camp)
                            price += camp.rewardPrice
                            if (priceMark == null) priceMark = camp.priceMark
                        }
                    }
                }
            } catch (e: Exception) {
                // keep whatever was parsed before the failure
            }
            // The adapter gets only the group for the selected tab, and only when that group has
            // at least one entry; otherwise it keeps whatever data it already had.
            if ((fragment.offers.size > 0 || fragment.carousels.size > 0 || fragment.campaigns.size > 0) && (fragment.tabLayout.selectedTabPosition == 0)) {
                fragment.adapter!!.setData(
                    fragment.offers,
                    fragment.carousels,
                    fragment.campaigns,
                    fragment.tabLayout.selectedTabPosition
                )
            } else if ((fragment.banners.size > 0 || fragment.notices.size > 0 || fragment.pendingOffers.size > 0) && (fragment.tabLayout.selectedTabPosition == 1)) {
                fragment.adapter!!.setData(
                    fragment.banners,
                    fragment.notices,
                    fragment.pendingOffers,
                    fragment.tabLayout.selectedTabPosition
                )
            }
            // The adapter must be set by this point, since the totals are written even when no
            // list was handed over.
            val adapter = fragment.adapter!!
            // An answer with no campaigns has no mark: the total is then shown without one.
            val mark = priceMark ?: ""
            adapter.totalBenefit = price
            adapter.totalCurrency = mark

            // The popup appears only when PREFER_BENEFITS_DISPLAY_TYPE is 0, which is also its
            // value when the key was never stored.
            if (fragment.getPrefs().getInt("PREFER_BENEFITS_DISPLAY_TYPE", 0) == 0) {
                val dialog = PopupDialog(fragment.requireActivity(), R.style.DialogStyle)
                dialog.setContentView(R.layout.dialog_popup_reward)
                val tvPopupCoinsValue = dialog.findViewById<TextView>(R.id.price)
                val cancelButton = dialog.findViewById<View>(R.id.cancel)
                cancelButton.setOnClickListener(DialogDismissClickListener(dialog, 3))
                dialog.show()
                // This reads back the decimal stored above from the same answer, or -1 if the key
                // is absent.
                val formattedPrice: String = NStationUtils.formatPrice(fragment.getPrefs().getInt("PREFER_PRICE_DECIMAL", -1), price)
                // A fixed locale and "%s %s" put one space between amount and mark; with an empty
                // mark, a formatted "150" becomes "150 " with a trailing space.
                val text = String.format(Locale.KOREA, "%s %s", formattedPrice, mark)
                tvPopupCoinsValue.text = text
            }
            // The loading dialog must exist here and in the failure branch.
            fragment.loadingDialog!!.dismiss()

        } else {
            obj.toString()
            fragment.loadingDialog!!.dismiss()

            // The error panel takes the place of the lists, which are left untouched on failure.
            fragment.llErrorRefresh.visibility = View.VISIBLE
            // Action 1 makes the button call requestOffers again, once an adapter is present.
            fragment.tvRewardButton.setOnClickListener(FragmentClickListener(fragment, 1))
            // Text such as "java.io.IOException: timeout" is cut at its first colon and shows
            // "java.io.IOException", while any other value is shown in full after "Error Code : ".
            if (obj.toString().contains("Exception:")) {
                val split = obj.toString().split(":")
                fragment.tvErrorCode.text = split[0]
            } else {
                fragment.tvErrorCode.text =
                    "Error Code : $obj"
            }
        }
    }

}

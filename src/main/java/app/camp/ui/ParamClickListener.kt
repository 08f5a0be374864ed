/*
 * Handles clicks whose meaning depends on kind, with every other argument cast to the types that
 * kind expects. Kinds 0 and 1 act on a campaign tap from the pager or the offer list. A bm of 1
 * opens DetailActivity with the AdCampaign as a parcelable extra; any other value registers two
 * callbacks on the shared CampaignPresenter and then calls navigateCampaign. Any other kind builds
 * a selection from activity and camp, hands it to adapter through A1 and calls dismiss on a field
 * of target.
 */
package app.camp.ui

import android.content.Intent
import android.view.View
import app.ad.AdCampaign
import app.ad.CampItem
import com.mitetix.nstation.ui.activity.DetailActivity
import m0.K
import m0.Q_2
import m0.S_2
import t0.y_2
import v4.F_2

class ParamClickListener(
    val kind: Int,
    val target: Any,
    val adapter: Any,
    val camp: Any,
    val activity: Any,
): View.OnClickListener {
    override fun onClick(view: View?) {
         when (kind) {
            0 -> {
                 val campItem = target as CampItem
                 val pagerAdapter = adapter as CampPagerAdapter
                 val campaign = camp as AdCampaign
                 val convertView = activity as View
                 if (campItem.bm == 1) {
                     val intent = Intent(pagerAdapter.context, DetailActivity::class.java)
                     intent.putExtra("INTENT_CAMP_PARCELABLE", campaign)
                     pagerAdapter.context.startActivity(intent)
                     return
                 }
                 pagerAdapter.campaignProvider.run {
                     // Action 0 is stored as state and action 1 as redirectUri; both replace any
                     // earlier callbacks on this presenter.
                     this.state = CampCallbackListener(pagerAdapter, convertView, campaign, 0)
                     this.redirectUri = CampCallbackListener(pagerAdapter, convertView, campaign, 1)
                     this.navigateCampaign(campaign)
                 }
             }

             1 -> {
                 val campItem = target as CampItem
                 val offerAdapter = adapter as OfferListAdapter
                 val campaign = camp as AdCampaign
                 val offerHolder = activity as OfferViewHolder
                 if (campItem.bm == 1) {
                     val intent = Intent(offerAdapter.context, DetailActivity::class.java)
                     intent.putExtra("INTENT_CAMP_PARCELABLE", campaign)
                     offerAdapter.context.startActivity(intent)
                     return
                 }
                 offerAdapter.campController.run {
                     this.state = CampaignActionCallback(offerAdapter, offerHolder, campaign, 0)
                     this.redirectUri = CampaignActionCallback(offerAdapter, offerHolder, campaign, 1)
                     this.navigateCampaign(campaign)
                 }
             }

             else -> {
                 val clearbuttonWatcher = target as t1.d_2
                 val player = adapter as K
                 // Nothing happens unless H0(29) returns true.
                 if (!(player as C2.j_2).H0(29)) {
                     return
                 }

                 val exoPlayer = player as y_2
                 val builder = G0.k_2(exoPlayer.o1())
                 val trackItem = activity as t1.m_2
                 val indices = F_2.u(trackItem.b)
                 val group = camp as Q_2
                 val selection = S_2(group, indices)
                 val selectedGroup = selection.a
                 // The selection is stored under its own group in builder.q before the builder
                 // goes through l_2 to A1.
                 builder.a(selectedGroup.c)
                 builder.q.put(selectedGroup, selection)
                 builder.e(trackItem.a.b.c)
                 exoPlayer.A1(G0.l_2(builder))
                 val label = trackItem.c
                 // The label is written to slot 1 of e only when f is 0; dismiss runs in every
                 // case past the H0 check.
                 if (clearbuttonWatcher.f == 0) {
                     clearbuttonWatcher.g.C.e[1] = label
                 }

                 clearbuttonWatcher.e.H.dismiss()
             }
        }
    }
}

package app.camp.ui

import P1.a_2
import P1.i
import android.content.Context
import android.util.SparseArray
import android.view.View
import app.ad.CampItem
import app.campaign.CampaignPresenter

class CampPagerAdapter(
    mContext: Context,
    mCampList: ArrayList<CampItem>,
    cp: CampaignPresenter,
): a_2() {
    var view: SparseArray<View> = SparseArray<View>()
    var looping: Boolean = true
    val infiniteScroll: Boolean = true
    val itemList: ArrayList<CampItem>? = mCampList
    var update: Boolean = false

    init {
        // Looping needs two or more items. b() then adds two extra pages, so 3 items report 5.
        looping = mCampList.size > 1
        // While update is true, a() does not cache removed views.
        update = true
        notifyDataSetChanged()
        update = false
    }

    val context: Context = mContext
    val campaigns: ArrayList<CampItem> = mCampList
    val campaignProvider: CampaignPresenter = cp
    val campProvider: CampaignPresenter get() = campaignProvider

    override fun b(): Int {
        val i: Int = itemList?.size ?: 0
        if (this.infiniteScroll && looping) {
            return i + 2
        }
        return i
    }

    override fun a(container: i, position: Int, view: View) {
        if (infiniteScroll && looping) {
            // the looped position is computed but not used
            if (position == 0) b() else b()
        }
        container.removeView(view)
        if (!this.update) {
            // Every removed view is stored under key 0, so only the most recent one is kept.
            this.view.put(0, view)
        }
    }
}

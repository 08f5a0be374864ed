package app.camp.ui

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import app.ad.AdCampaign
import app.ad.CampItem
import app.campaign.CampaignPresenter
import com.bumptech.glide.Glide

class CampPagerAdapter(
    mContext: Context,
    mCampList: ArrayList<CampItem>,
    cp: CampaignPresenter,
): PagerAdapter() {
    var view: SparseArray<View> = SparseArray<View>()
    var looping: Boolean = true
    val infiniteScroll: Boolean = true
    val itemList: ArrayList<CampItem>? = mCampList
    var update: Boolean = false

    init {
        // Looping needs two or more items. getCount() then adds two extra pages, so 3 items report 5.
        looping = mCampList.size > 1
        // While update is true, destroyItem() does not cache removed views.
        update = true
        notifyDataSetChanged()
        update = false
    }

    val context: Context = mContext
    val campaigns: ArrayList<CampItem> = mCampList
    val campaignProvider: CampaignPresenter = cp
    val campProvider: CampaignPresenter get() = campaignProvider

    override fun getCount(): Int {
        val i: Int = itemList?.size ?: 0
        if (this.infiniteScroll && looping) {
            return i + 2
        }
        return i
    }

    /** A page shows its banner's image; with looping, the first and last pages are the last and first banners. */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = campaigns[if (infiniteScroll && looping) (position + campaigns.size - 1) % campaigns.size else position]
        val page = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        Glide.with(context).load(item.ctvList!![0].bannerImage).into(page)
        val campaign = AdCampaign(item.first, item.second, item.campId, item.bm, item.bmCheck, item.name, item.packageName, item.joinDesc, item.rewardDesc, item.cta, item.rewardPrice, item.priceMark, item.nstKey, item.convFlag, item.ctvList, item.browserType, item.retentionSec, item.retentionType)
        page.setOnClickListener(ParamClickListener(0, item, this, campaign, page))
        container.addView(page)
        return page
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View
        if (infiniteScroll && looping) {
            // the looped position is computed but not used
            if (position == 0) count else count
        }
        container.removeView(view)
        if (!this.update) {
            // Every removed view is stored under key 0, so only the most recent one is kept.
            this.view.put(0, view)
        }
    }
}

package app.scroll

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.offerwall.OfferwallFragment

/** Offer list scrolling: the to-top button shows once the first row has scrolled away. */
class ScrollListener(val kind: Int, val target: Any) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val fragment = target as OfferwallFragment
        val first = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        fragment.topImageView.visibility = if (first > 0) View.VISIBLE else View.GONE
    }
}

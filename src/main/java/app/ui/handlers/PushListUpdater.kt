/*
 * Applies a loaded push list to the screen. It hides the loading view, then either hides the
 * RecyclerView and shows the empty layout when the list is empty, or gives the items to the
 * PushListAdapter and redraws every row.
 */
package app.ui.handlers

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.layout.LoadingLayoutBinding
import app.notice.PushListAdapter
import com.eltarix.kshop.data.PushItems

/**
 * 푸시 목록 업데이트 Lambda
 */
class PushListUpdater(private val binding: androidx.biometric.e) : (List<*>) -> Unit {
    override fun invoke(list: List<*>) {
        val layoutState = binding.v as LoadingLayoutBinding
        val loadingHeader = layoutState.loadingView as RelativeLayout
        loadingHeader.visibility = View.GONE
        // An empty list leaves the adapter's previous items in place; only the views change
        // visibility.
        if (list.isEmpty()) {
            val rvList = binding.i as RecyclerView
            rvList.visibility = View.GONE
            val emptyView = binding.e as LinearLayout
            emptyView.visibility = View.VISIBLE
        } else {
            val adapter = (binding.i as RecyclerView).adapter as PushListAdapter
            @Suppress("UNCHECKED_CAST")
            adapter.items = list as List<PushItems.Item>
            adapter.notifyDataSetChanged()
        }
    }
}

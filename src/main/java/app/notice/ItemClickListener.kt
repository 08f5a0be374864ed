package app.notice

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.camp.ui.HeaderViewHolder
import app.camp.ui.ProductListAdapter
import app.campaign.FilterType
import app.offerwall.OfferwallFragment
import app.dialog.PopupDialog
import app.ui.handlers.MainActionHandler
import app.ui.handlers.NotificationPermissionLambda
import com.eltarix.kshop.LicenseDetailActivity
import com.eltarix.kshop.R
import com.mitetix.nstation.ui.activity.DetailActivity

/**
 * Click listener shared by several views; [action] selects the behaviour.
 *
 * @param action click action code
 * @param target the object that owns the listener (outer instance or receiver)
 * @param payload extra data for the action
 */
class ItemClickListener(
    private val action: Int,
    private val target: Any,
    private val payload: Any
) : View.OnClickListener {

    /**
     * The casts in each branch fix the types a caller must pass with that action code. A mismatch
     * throws ClassCastException on click.
     */
    override fun onClick(view: View) {
        when (action) {
            // license row: open LicenseDetailActivity
            0 -> {
                val item = payload as LicenseItem
                val holder = target as LicenseViewHolder
                holder.callback.startActivity(
                    Intent(holder.callback, LicenseDetailActivity::class.java)
                        .apply {
                            putExtra("name", item.name)
                            putExtra("licenseFile", item.licenseFileName)
                        }
                )
            }
            // close button: notify the listener, then dismiss the dialog
            1 -> {
                val dialog = payload as AlertDialog
                val trigger = target as MainActionHandler
                // The listener runs before dismiss, while the dialog is still showing.
                trigger.invoke()
                dialog.dismiss()
            }
            // agree button: hand the dialog to the listener
            2 -> {
                val popupDialog = payload as PopupDialog
                val trigger = target as NotificationPermissionLambda
                // The dialog is not dismissed here. Closing it is left to the listener.
                trigger.invoke(popupDialog)
            }
            // passes the campaign id and key to the campaign manager
            3 -> {
                val nstKey = payload as String
                val activity = target as DetailActivity
                activity.cp.requestReward(
                    activity.camp.campaignId,
                    nstKey
                )
            }
            // sort toggle button: cycle through 3 sort modes
            4 -> {
                val adapter = payload as ProductListAdapter
                val btn = target as HeaderViewHolder
                val current = btn.sortLabel.text
                val ctx = adapter.context
                val newSort: String
                // Labels cycle through three strings in a fixed order. Any label matching neither
                // of the first two resets to the start of the cycle.
                if (current == ctx.getString(R.string.sort_by_latest)) {
                    btn.sortLabel.text = ctx.getString(R.string.sort_by_last_updated)
                    newSort = ctx.getString(R.string.sort_by_last_updated)
                } else if (current == ctx.getString(R.string.sort_by_last_updated)) {
                    btn.sortLabel.text = ctx.getString(R.string.sort_by_view_count)
                    newSort = ctx.getString(R.string.sort_by_view_count)
                } else {
                    btn.sortLabel.text = ctx.getString(R.string.sort_by_latest)
                    newSort = ctx.getString(R.string.sort_by_latest)
                }
                // The new label text itself becomes the sort key.
                adapter.defaultSortType = newSort
                adapter.sortItems(adapter.defaultSortType!!)
                // Outside display mode 0 the filter resets to ENTIRE before it is reapplied.
                if (adapter.displayMode != 0) {
                    adapter.filterType = FilterType.ENTIRE
                }
                adapter.applyFilter()
                // Every item is redrawn in its new place. A null items list throws here.
                adapter.notifyItemRangeChanged(0, adapter.items?.size!!)
            }
            // scroll to top and hide the top button
            else -> {
                // Every action code other than 0 to 4 lands here and must come with a RecyclerView
                // target.
                val recyclerView = target as RecyclerView
                val fragment = payload as OfferwallFragment
                recyclerView.scrollToPosition(0)
                fragment.topImageView.visibility = View.GONE
            }
        }
    }
}

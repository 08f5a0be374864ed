/*
 * Shows license entries one row per LicenseItem, with a divider under every row but the last.
 * onCreateViewHolder inflates the row layout and wraps its required child views in an ItemBinding
 * held by a LicenseViewHolder. onBindViewHolder then fills that binding from items and attaches an
 * ItemClickListener that opens the detail screen for the tapped entry.
 */
package app.notice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.ItemBinding
import com.eltarix.kshop.LicenseActivity
import com.eltarix.kshop.R

/**
 * RecyclerView adapter for the license list.
 */
class LicenseAdapter(private val callback: LicenseActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null is allowed and counts as zero rows. Assigning a new list does not notify the adapter by
     * itself.
     */
    var items: List<LicenseItem>? = emptyList()

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val typedHolder = holder as? LicenseViewHolder
        if (typedHolder != null) {
            val item = items?.getOrNull(position)
            // Marks the final row. For example, with three items, position 2 gives 3 == 3, so that
            // row's divider is hidden.
            val isLast = itemCount == position + 1
            if (item != null) {
                val binding = typedHolder.binding
                (binding.titleView as TextView).text = item.name
                (binding.subtitleView as TextView).text = item.licenseUrl
                (binding.dividerView as View).visibility = if (isLast) View.GONE else View.VISIBLE

                typedHolder.itemView.setOnClickListener(
                    ItemClickListener(0, typedHolder, item)
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.row_license, parent, false)
        // Each lookup throws a NullPointerException naming the missing resource, so a layout
        // without any of the three views fails when the row is created.
        val nameText = ViewBindings.findChildViewById<TextView>(view, R.id.text_message)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.text_message)}")
        val divider = ViewBindings.findChildViewById<View>(view, R.id.divider)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.divider)}")
        val urlText = ViewBindings.findChildViewById<TextView>(view, R.id.text_title)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.text_title)}")

        val binding = ItemBinding(
            26,
            view as LinearLayout,
            nameText,
            divider,
            urlText
        )
        return LicenseViewHolder(binding, callback)
    }
}

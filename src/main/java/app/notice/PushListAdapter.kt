/*
 * Shows the message centre's push notifications, one row per PushItems.Item with its date, title
 * and message. onCreateViewHolder inflates the row layout and collects five required child views
 * into a PushRowBinding held by a PushViewHolder. onBindViewHolder fills that binding from items
 * and attaches a PushClickListener built from the item, binding and holder. On the last row, the
 * divider is replaced by an empty spacer.
 */
package app.notice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.timeformat.DateFormats
import com.eltarix.kshop.R
import com.eltarix.kshop.PushListActivity
import com.eltarix.kshop.data.PushItems
import java.time.LocalDateTime

/**
 * RecyclerView adapter for the push notification list.
 */
class PushListAdapter(private val callback: PushListActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null is allowed and counts as zero rows.
     */
    var items: List<PushItems.Item>? = emptyList()

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val typedHolder = holder as? PushViewHolder
        if (typedHolder != null) {
            // getOrNull leaves the row unbound when position is outside the list or items is null.
            val item = items?.getOrNull(position)
            // True only for the final row; for example, position 4 of 5 items gives 5 == 5. That
            // row hides its divider and shows the spacer.
            val isLast = itemCount == position + 1
            if (item != null) {
                val binding = typedHolder.binding
                (binding.textDate as TextView).text = item.date?.let { date ->
                    try {
                        // Expects ISO-8601 local date-time text. A null date, or one that fails to
                        // parse or format, leaves the label empty instead of throwing.
                        val ld = LocalDateTime.parse(date)
                        val formatter = DateFormats.getFormatter()
                        formatter.format(ld)
                    } catch (e: Exception) { "" }
                } ?: ""
                (binding.textTitle as TextView).text = item.title
                (binding.textMessage as TextView).text = item.message
                (binding.divider as View).visibility = if (isLast) View.GONE else View.VISIBLE
                (binding.emptySpace as View).visibility = if (isLast) View.VISIBLE else View.GONE

                typedHolder.itemView.setOnClickListener(
                    PushClickListener(item, binding, typedHolder, 0)
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the row itself.
        val view = inflater.inflate(R.layout.row_push, parent, false)
        // Every lookup throws a NullPointerException naming the missing resource, so a layout
        // without any of the five views fails when the row is created.
        val dateText = ViewBindings.findChildViewById<TextView>(view, R.id.text_date)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.text_date)}")
        val messageText = ViewBindings.findChildViewById<TextView>(view, R.id.text_message)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.text_message)}")
        val divider = ViewBindings.findChildViewById<View>(view, R.id.divider)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.divider)}")
        val emptyArea = ViewBindings.findChildViewById<View>(view, R.id.empty_space)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.empty_space)}")
        val titleText = ViewBindings.findChildViewById<TextView>(view, R.id.text_title)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.text_title)}")

        val binding = PushRowBinding().apply {
            root = view as LinearLayout
            textDate = dateText
            textMessage = messageText
            // The this. prefix is required because the local divider shadows the binding's
            // property; without it, the name refers to the local val.
            this.divider = divider
            emptySpace = emptyArea
            textTitle = titleText
        }
        return PushViewHolder(binding, callback)
    }
}

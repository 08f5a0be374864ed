/*
 * Shows each RewardItem as one padded TextView line built in code. Assigning items does not notify
 * the adapter, so callers must.
 */
package adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.campaign.NStationUtils
import model.RewardItem

/** The reward history's rows: the date, the campaign and the reward with its mark. */
class BenefitsAdapter : RecyclerView.Adapter<BenefitsAdapter.Row>() {
    var items: ArrayList<RewardItem> = ArrayList()

    class Row(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Row {
        // 12 dp in pixels: with a density of 2.0 this gives 24 px on every side.
        val padding = (12 * parent.resources.displayMetrics.density).toInt()
        return Row(TextView(parent.context).apply { setPadding(padding, padding, padding, padding) })
    }

    override fun onBindViewHolder(holder: Row, position: Int) {
        val item = items[position]
        // For example "date  name  +price" followed by the mark, with two spaces between the
        // parts.
        holder.text.text = "${item.date}  ${item.name}  +${NStationUtils.formatPrice(0, item.price)}${item.mark}"
    }
}

package app.notice

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.eltarix.kshop.PushListActivity

/**
 * binding.root must be a LinearLayout, or construction throws.
 */
class PushViewHolder(
    val binding: PushRowBinding,
    val callback: PushListActivity,
) : RecyclerView.ViewHolder(
    binding.root as LinearLayout
)

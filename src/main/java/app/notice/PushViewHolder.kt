package app.notice

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.crypto.tink.internal.p
import com.eltarix.kshop.PushListActivity

/**
 * binding.d must be a LinearLayout, or construction throws.
 */
class PushViewHolder(
    val binding: p,
    val callback: PushListActivity,
) : RecyclerView.ViewHolder(
    binding.d as LinearLayout
)

package app.notice

import android.widget.LinearLayout
import com.google.crypto.tink.internal.p
import com.eltarix.kshop.PushListActivity
import recycler.ListViewHolder

/**
 * binding.d must be a LinearLayout, or construction throws.
 */
class PushViewHolder(
    val binding: p,
    val callback: PushListActivity,
) : ListViewHolder(
    binding.d as LinearLayout
)

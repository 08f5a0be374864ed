package app.notice

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemBinding
import com.eltarix.kshop.LicenseActivity

/**
 * ViewHolder for a row of the license list.
 */
class LicenseViewHolder(
    val binding: ItemBinding,
    val callback: LicenseActivity
) : RecyclerView.ViewHolder(binding.root as LinearLayout)

package A1

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** RecyclerView.ViewHolder; b() is its adapter position. */
open class j0_2(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun b(): Int = bindingAdapterPosition
}

package A1

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** RecyclerView.Adapter under its short names: a count, c view type, e bind, f create, d notify. */
abstract class I_2<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    abstract fun a(): Int
    open fun c(position: Int): Int = 0
    abstract fun e(holder: VH, position: Int)
    abstract fun f(parent: ViewGroup, viewType: Int): VH

    fun d() = notifyDataSetChanged()

    override fun getItemCount(): Int = a()
    override fun getItemViewType(position: Int): Int = c(position)
    override fun onBindViewHolder(holder: VH, position: Int) = e(holder, position)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = f(parent, viewType)
}

package recycler

typealias ListViewHolder = androidx.recyclerview.widget.RecyclerView.ViewHolder

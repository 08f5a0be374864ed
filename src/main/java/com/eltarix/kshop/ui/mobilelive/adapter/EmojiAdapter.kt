/*
 * Lists emoticons in a RecyclerView, copying them once at construction from ForegroundPlayer's
 * cmmUrl emoticon list, or an empty list if that is null. Each row loads its image at a fixed 150
 * by 70 dp size and reports taps to the optional listener. No method refreshes the list
 * afterwards.
 */
package com.eltarix.kshop.ui.mobilelive.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.eltarix.kshop.model.livemobile.response.GetBroadcastMainListResponse
import common.ForegroundPlayer
import databinding.EmojiItemBinding
import extensions.load
import util.CookieHelper

class EmojiAdapter : RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder>() {
    private lateinit var binding: EmojiItemBinding
    private val emoticons = arrayListOf<GetBroadcastMainListResponse.EmoticonList>()
    /**
     * The dp sizes are converted to pixels once, when the adapter is created, and then reused for
     * every row.
     */
    private val imageHeight = CookieHelper.dpToPixel(70)
    private val imageWidth = CookieHelper.dpToPixel(150)
    /**
     * The listener is read when a click happens, so one set after rows are bound still receives
     * the taps.
     */
    var listener: EmojiSelectListener? = null

    init {
        // This is a snapshot: later changes to cmmUrl do not reach an adapter that already exists.
        emoticons.addAll(ForegroundPlayer.getInstance().cmmUrl?.emoticonList ?: emptyList())
    }

    override fun getItemCount() = emoticons.size

    override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
        holder.bind(emoticons[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
        // The field only ever holds the latest inflation and serves here just to return its root
        // view.
        binding = EmojiItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return EmojiViewHolder(binding.root)
    }

    inner class EmojiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(imageData: GetBroadcastMainListResponse.EmoticonList) {
            // views of this holder, not of the most recently created one
            val binding = EmojiItemBinding.bind(itemView)
            load(
                target = binding.ivEmoji,
                drawableRes = imageData.imgUrl,
                imageWidth = imageWidth,
                imageHeight = imageHeight
            )
            // Each bind sets a new click listener, so a recycled row reports the emoticon it
            // currently shows.
            itemView.setOnClickListener {
                listener?.onSelectEmoji(imageData)
            }
        }
    }

    interface EmojiSelectListener {
        fun onSelectEmoji(imageData: GetBroadcastMainListResponse.EmoticonList)
    }
}

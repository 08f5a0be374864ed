/*
 * A clickable text chip that keeps its selection in its own field and redraws itself in
 * setSelected: white text on the "_y" background when selected, black text on the "_n" background
 * otherwise.
 */
package com.mitetix.nstation.ui.control

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.eltarix.kshop.R

/**
 * Throws a NullPointerException if inflated with a null context.
 */
class CustomChip(context: Context?, attrs: AttributeSet?) : AppCompatTextView(context!!, attrs) {
    private var selected = false

    init {
        isClickable = true
        isFocusable = true

        // This clears the selected field, and the look follows it.
        setOnClickListener {
            // ChipButtons sets its own click listener on its children, which replaces this one.
            setSelected(false)
        }
    }

    /**
     * super.setSelected is never called, so View's own selected state does not change; only the
     * colours and background set below show the selection.
     */
    override fun isSelected(): Boolean {
        return this.selected
    }

    override fun setSelected(selected: Boolean) {
        this.selected = selected

        if (selected) {
            setTextColor(Color.WHITE)
            setBackgroundDrawable(getContext().getDrawable(R.drawable.ns_tag_background_y))
        } else {
            setTextColor(Color.BLACK)
            setBackgroundDrawable(getContext().getDrawable(R.drawable.ns_tag_background_n))
        }
    }
}

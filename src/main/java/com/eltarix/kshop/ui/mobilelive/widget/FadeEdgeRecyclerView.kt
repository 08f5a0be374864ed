/*
 * RecyclerView whose bottom edge never fades, since its bottom fading strength is always zero.
 */
package com.eltarix.kshop.ui.mobilelive.widget

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

class FadeEdgeRecyclerView : RecyclerView {
    /**
     * Each constructor calls setWillNotDraw(false), so the view takes part in drawing whichever
     * constructor inflates it.
     */
    constructor(context: Context) : super(context) {
        setWillNotDraw(false)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setWillNotDraw(false)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setWillNotDraw(false)
    }

    override fun getBottomFadingEdgeStrength(): Float {
        return 0f
    }
}

package com.eltarix.kshop.ui.component

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/** A video view that fills the space it is given, whatever the video's proportions. */
class VideoFullView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VideoView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
    }
}

/*
 * Shows a loading overlay inflated from og_loading. Each constructor inflates it immediately, and
 * show toggles it between visible and GONE.
 */
package com.eltarix.kshop.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.eltarix.kshop.R

class LoadingView : RelativeLayout {
    constructor(context: Context?) : super(context) {
        this.initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        this.initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.initView()
    }

    private fun initView() {
        LayoutInflater.from(this.context).inflate(R.layout.og_loading, this, true)
    }

    fun show(enable: Boolean) {
        // GONE is used so the hidden overlay takes no layout space.
        this.visibility = if (enable) View.VISIBLE else View.GONE
    }
}

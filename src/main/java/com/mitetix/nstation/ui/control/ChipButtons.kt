/*
 * A row of filter chips inside chipGroup in which at most one chip is marked selected and its
 * ChipButtonType is recorded. A click clears every child, selects the clicked chip, maps its id to
 * a type and notifies the ChipClickListener. setChipSelected does the same marking from code
 * without notifying anyone. The layout attributes at indices 0 and 1 can hide the quick-join and
 * subscribe chips, and setChipVisibility later shows only the chips for the listed types.
 */
package com.mitetix.nstation.ui.control

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.campaign.ChipButtonType
import app.res.ChipButtonsAttrs
import app.ui.listener.ChipClickListener
import com.eltarix.kshop.R

class ChipButtons(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    companion object {
        private const val DEFAULT_VALUE = 0
    }

    private val chipGroup: LinearLayout
    /**
     * Stays ENTIRE until a chip is clicked or setChipSelected is called.
     */
    var chipButtonType: ChipButtonType = ChipButtonType.ENTIRE
        private set

    private var clickListener: ChipClickListener? = null

    init {
        inflate(getContext(), R.layout.nads_chip_buttons, this)

        val typedArray = getContext().obtainStyledAttributes(attrs, ChipButtonsAttrs.attrs)
        try {
            // Both attributes default to true, so a chip is hidden only when its attribute is set
            // to false.
            val showQuickJoin = typedArray.getBoolean(0, true)
            val showSubscribe = typedArray.getBoolean(1, true)

            if (!showQuickJoin) {
                findViewById<View>(R.id.quickJoinButton).visibility = View.GONE
            }
            if (!showSubscribe) {
                findViewById<View>(R.id.subscribeButton).visibility = View.GONE
            }

            typedArray.recycle()
        } catch (e: Exception) {
        }

        chipGroup = findViewById(R.id.chipGroup)
        // Clears every child, then selects the clicked chip; the listener gets the chip's type.
        val clickListener = OnClickListener { chip ->
            for (i in DEFAULT_VALUE until chipGroup.childCount) {
                chipGroup.getChildAt(i).isSelected = false
            }

            chip.isSelected = true

            // Any id outside these four, such as the entire button, maps to ENTIRE.
            chipButtonType = when (chip.id) {
                R.id.visitButton -> ChipButtonType.VISIT
                R.id.quickJoinButton -> ChipButtonType.QUICK_JOIN
                R.id.joinButton -> ChipButtonType.JOIN
                R.id.subscribeButton -> ChipButtonType.SUBSCRIBE_SNS
                else -> ChipButtonType.ENTIRE
            }
            // this.clickListener is the field set by setOnChipButtonClick; the local listener
            // declared above has the same name and hides it.
            this.clickListener?.chipClicked(chipButtonType)
        }

        for (i in DEFAULT_VALUE until chipGroup.childCount) {
            val view = chipGroup.getChildAt(i)
            view.isSelected = false
            // Every child gets the shared handler, whether or not it is a CustomChip.
            view.setOnClickListener(clickListener)
        }
    }

    fun setChipSelected(type: ChipButtonType) {
        for (i in DEFAULT_VALUE until chipGroup.childCount) {
            val view = chipGroup.getChildAt(i)
            // Unlike the click handler, only CustomChip children are cleared here.
            if (view is CustomChip) {
                view.isSelected = false
            }
        }

        when (type) {
            ChipButtonType.ENTIRE -> { findViewById<View>(R.id.entireButton).isSelected = true }
            ChipButtonType.VISIT -> { findViewById<View>(R.id.visitButton).isSelected = true }
            ChipButtonType.JOIN -> { findViewById<View>(R.id.joinButton).isSelected = true }
            ChipButtonType.QUICK_JOIN -> { findViewById<View>(R.id.quickJoinButton).isSelected = true }
            ChipButtonType.SUBSCRIBE_SNS -> { findViewById<View>(R.id.subscribeButton).isSelected = true }
        }

        // The type is recorded without calling the click listener.
        chipButtonType = type
    }

    fun setChipVisibility(typeList: List<ChipButtonType>) {
        // An empty list leaves the visibility and weights unchanged.
        if (typeList.isEmpty()) {
            return
        }

        // The weight is one more than the list size because the entire button is never hidden
        // here; for example, [VISIT, JOIN] gives 3. Duplicate entries are counted again.
        chipGroup.weightSum = (typeList.size + 1).toFloat()

        findViewById<View>(R.id.visitButton).visibility = if (typeList.contains(ChipButtonType.VISIT)) View.VISIBLE else View.GONE
        findViewById<View>(R.id.joinButton).visibility = if (typeList.contains(ChipButtonType.JOIN)) View.VISIBLE else View.GONE
        findViewById<View>(R.id.quickJoinButton).visibility = if (typeList.contains(ChipButtonType.QUICK_JOIN)) View.VISIBLE else View.GONE
        findViewById<View>(R.id.subscribeButton).visibility = if (typeList.contains(ChipButtonType.SUBSCRIBE_SNS)) View.VISIBLE else View.GONE
    }

    fun setOnChipButtonClick(listener: ChipClickListener) {
        clickListener = listener
    }
}

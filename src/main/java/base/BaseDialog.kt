/*
 * Builds a bottom sheet dialog. onCreate inflates the subclass's layout into a
 * SlidingConstraintLayout and pins that sheet to the bottom of a full-window frame at the
 * subclass's height. It then makes the window transparent. When the sheet slides out, its callback
 * first tells the subclass and then dismisses the dialog.
 */
package base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.eltarix.kshop.ui.component.SlidingConstraintLayout

/**
 * A sheet that slides up from the bottom with the layout [getContainerLayout] at the height
 * [getContainerHeight]; dragged down, it slides out, tells [onSlidingOut] and closes.
 */
abstract class BaseDialog(context: Context, cancelable: Boolean) : Dialog(context) {
    init {
        setCancelable(cancelable)
    }

    abstract fun getContainerLayout(): Int

    abstract fun getContainerHeight(): Int

    open fun onSlidingOut() = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sheet = SlidingConstraintLayout(context)
        // Passing attachToRoot as true makes the inflated layout a child of the sheet.
        LayoutInflater.from(context).inflate(getContainerLayout(), sheet, true)
        sheet.mInterface = object : SlidingConstraintLayout.SlidingConstraintLayoutInterface {
            override fun onSlidingOut() {
                this@BaseDialog.onSlidingOut()
                dismiss()
            }

            override fun onAnimationUpdate(value: Float) = Unit
        }
        setContentView(FrameLayout(context).apply {
            addView(sheet, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContainerHeight(), Gravity.BOTTOM))
        })
        // The transparent, full-window background lets the screen below show above the sheet;
        // without it, the dialog's default framed window would wrap the content.
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }
}

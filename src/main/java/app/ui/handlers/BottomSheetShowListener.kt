/*
 * Styles and opens a PopupDialog's bottom sheet once the dialog appears. It finds the sheet
 * container, gives it the popup background, and sets its behavior to expanded with hiding allowed.
 * The kind value only chooses which activity type the owner is cast to before the drawable is
 * loaded; both branches then run the same steps.
 */
package app.ui.handlers

import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import app.dialog.PopupDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.eltarix.kshop.MainActivity
import com.eltarix.kshop.PushListActivity
import com.eltarix.kshop.R

/**
 * BottomSheet 다이얼로그 표시 리스너
 */
class BottomSheetShowListener(
    private val dialog: PopupDialog,
    private val owner: BaseAppActivity,
    private val kind: Int
) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        when (kind) {
            0 -> {
                // kind 0 needs the owner to be a PushListActivity and every other kind needs a
                // MainActivity; a mismatched owner throws ClassCastException.
                val activity = owner as PushListActivity
                val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
                bottomSheet.background = activity.getDrawable(R.drawable.bg_popup)
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                // With skipCollapsed and isHideable both set, dragging the sheet down hides it
                // instead of stopping at the peek height.
                behavior.skipCollapsed = true
                behavior.isHideable = true
            }
            else -> {
                val activity = owner as MainActivity
                val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
                bottomSheet.background = activity.getDrawable(R.drawable.bg_popup)
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
                behavior.isHideable = true
            }
        }
    }
}

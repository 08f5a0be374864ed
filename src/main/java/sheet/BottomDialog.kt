package sheet

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A dialog that slides up from the bottom. */
class BottomDialog(context: Context) : BottomSheetDialog(context)

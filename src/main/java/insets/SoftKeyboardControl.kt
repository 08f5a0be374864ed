package insets

import android.view.View

// The view the window's insets controller works through.
class SoftKeyboardControl(val view: View)

package app.camp.ui

import A1.j0_2
import android.view.View

/** The list_item_footer row; it binds nothing. */
class FooterViewHolder(view: View) : j0_2(view)

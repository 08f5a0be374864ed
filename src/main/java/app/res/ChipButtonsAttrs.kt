/*
 * The ChipButtons styleable ids, used to read the chip bar's attributes.
 */
package app.res

import com.eltarix.kshop.R

object ChipButtonsAttrs {
    /** showQuickJoin, showSubscribe */
    val attrs: IntArray = R.styleable.ChipButtons
}

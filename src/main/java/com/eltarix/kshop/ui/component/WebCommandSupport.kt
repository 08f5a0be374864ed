/*
 * Commands a web page host handles: toggling bars, loading titled URLs, showing tooltips.
 */
package com.eltarix.kshop.ui.component

interface WebCommandSupport {
    fun isBottomBarShow(show: Boolean)
    fun isMenuBarShow(show: Boolean)
    fun loadUrl(title: String, url: String, isForced: Boolean): Unit
    fun setBrdTooltip(msg: String)
}

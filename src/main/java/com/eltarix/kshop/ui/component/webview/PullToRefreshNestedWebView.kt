/*
 * Wraps a NestedWebView in a pull-to-refresh container whose refresh reloads the page. Pull from
 * the top is allowed only when the page is at scroll 0 and the app bar is fully expanded, tracked
 * by appBarListener once it is added to an AppBarLayout. Drag distance is damped in x using
 * magneticRatio, which is 0.5 after construction.
 */
package com.eltarix.kshop.ui.component.webview

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import com.google.android.material.appbar.AppBarLayout
import com.handmark.pulltorefresh.library.PullToRefreshBase
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class PullToRefreshNestedWebView : PullToRefreshBase<NestedWebView> {
    private var magneticRatio = 0f
    var mIsHome = false
    var topBarExtended = true
    var appBarListener: AppBarLayout.OnOffsetChangedListener =
        AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            onAppBarOffsetChanged(
                appBarLayout,
                verticalOffset
            )
        }

    constructor(context: Context) : super(context) {
        initRefresh()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initRefresh()
    }

    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Offset 0 means fully expanded; any collapse, even by 1 px, disables pull from the top.
        topBarExtended = verticalOffset == 0
    }

    private fun initRefresh() {
        setShowViewWhileRefreshing(false)
        setOnRefreshListener(refreshListener)
        magneticRatio = 0.5f
    }

    override fun F(): Boolean {
        // True once scrolled to the bottom: contentHeight 2000 at scale 1.5 is 3000 px, so with
        // height 1200 this holds from scrollY 1800.
        return refreshableView.scrollY >= Math.floor(refreshableView.contentHeight * refreshableView.scale.toDouble()).toInt() - refreshableView.height
    }

    override fun G(): Boolean {
        return refreshableView.scrollY == 0 && topBarExtended
    }

    override fun H(savedInstanceState: Bundle) {
        super.H(savedInstanceState)
        refreshableView.restoreState(savedInstanceState)
    }

    override fun I(saveState: Bundle) {
        super.I(saveState)
        refreshableView.saveState(saveState)
    }

    override fun createRefreshableView(context: Context, attrs: AttributeSet): NestedWebView {
        return NestedWebView(context, attrs)
    }

    override fun getPullToRefreshScrollDirection(): PullToRefreshBase.Orientation {
        return PullToRefreshBase.Orientation.VERTICAL
    }

    val webView: NestedWebView
        get() = refreshableView

    fun setIsHome(isHome: Boolean) {
        this.mIsHome = isHome
        isCallFromHome(isHome)
    }

    fun setMagneticRatio(magneticRatio: Float) {
        this.magneticRatio = magneticRatio
    }

    override fun x(motionValue: Float, itemDimension: Int): Int {
        return when {
            // Past a point the pull grows with the square root: with itemDimension 400 and
            // friction times magneticRatio 2, motion 100 stays 100 while motion 800 becomes 400; a
            // larger magneticRatio damps more.
            motionValue > 0 -> min(
                motionValue.toDouble(),
                sqrt((motionValue * itemDimension / (friction * magneticRatio)).toDouble())
            ).toInt()
            motionValue < 0 -> max(
                motionValue.toDouble(),
                -1 * sqrt((-1 * motionValue * itemDimension / (friction * magneticRatio)).toDouble())
            ).toInt()
            else -> super.x(motionValue, itemDimension)
        }
    }

    companion object {
        /**
         * This listener is shared by all instances; it holds no state and only reloads the view
         * being refreshed.
         */
        private val refreshListener: PullToRefreshBase.OnRefreshListener<NestedWebView> =
            PullToRefreshBase.OnRefreshListener<NestedWebView> { refreshView ->
                refreshView.refreshableView.reload()
            }
    }
}

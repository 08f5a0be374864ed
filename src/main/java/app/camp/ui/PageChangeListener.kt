/*
 * Relays ViewPager page events to an owner whose type depends on kind. Kind 0 treats the owner as
 * an OfferListAdapter and only reacts to page selection, recording a view of the selected banner.
 * Any other kind treats the owner as a LoopingViewPager. That path keeps the pager's scroll state
 * and position, restarts its auto-scroll, wraps its edge pages, and turns raw positions into real
 * indexes for its indicator listener.
 */
package app.camp.ui

import androidx.viewpager.widget.ViewPager
import com.mitetix.nstation.ui.control.LoopingViewPager

class PageChangeListener(
        val kind: Int,
        val owner: Any
    ) : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            val view = owner
            when (kind) {
                0 -> {}
                else -> {
                    val viewPager = view as LoopingViewPager
                    val oldState = viewPager.scrollState
                    viewPager.scrollState = state
                    // At state 0 the first and last items jump without animation. For example,
                    // with count 5, item 0 moves to 3 and item 4 moves to 1.
                    if (state == 0) {
                        if (viewPager.isInfinite && viewPager.adapter != null) {
                            val adapter = viewPager.adapter
                            val count = adapter?.count ?: 0
                            // With fewer than two pages there is no wrap target, so the jump is
                            // skipped.
                            if (count < 2) return
                            if (viewPager.currentItem == 0) {
                                viewPager.setCurrentItem(count - 2, false)
                            } else if (viewPager.currentItem == count - 1) {
                                viewPager.setCurrentItem(1, false)
                            }
                        }
                    }
                }
            }
        }

        override fun onPageSelected(position: Int) {
            val view = owner
            when (kind) {
                0 -> {
                    val adapter = view as OfferListAdapter
                    // Positions run one ahead of bannerItems, so only 1 through size map to an
                    // item. With 3 banners, position 0 or 4 is ignored and position 2 tracks
                    // bannerItems[1].
                    if (position < 1 || position > adapter.bannerItems.size) return
                    val item = adapter.bannerItems[position - 1]
                    adapter.trackItemView(item)
                }
                else -> {
                    val viewPager = view as LoopingViewPager
                    viewPager.currentPagePosition = position
                    // Auto-scroll is rescheduled only while the pager reports isStopped.
                    if (viewPager.isStopped) {
                        // Removing the pending autoScrollRunnable first keeps only one delayed run, due delayTime ms after
                        // the latest selection.
                        viewPager.handler.removeCallbacks(viewPager.autoScrollRunnable)
                        viewPager.handler.postDelayed(viewPager.autoScrollRunnable, viewPager.delayTime.toLong())
                    }
                }
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            val view = owner
            when (kind) {
                0 -> {}
                else -> {
                    val viewPager = view as LoopingViewPager
                    val listener =
                        viewPager.onIndicatorProgress ?: return
                    // In infinite mode, raw position 0 maps to count - 3, positions above count -
                    // 2 map to 0, and others map to position - 1. With count 5, positions 0, 1, 3
                    // and 4 give 2, 0, 2 and 0. Without an adapter, or outside infinite mode, the
                    // raw position passes through.
                    val realPosition = if (viewPager.isInfinite && viewPager.adapter != null) {
                        when (position) {
                            0 -> viewPager.adapter?.count?.minus(3) ?: 0
                            else -> if (position > viewPager.adapter?.count?.minus(
                                    2
                                ) ?: 0
                            ) 0 else position - 1
                        }
                    } else {
                        position
                    }
                    listener(realPosition, positionOffset)
                }
            }
        }
    }

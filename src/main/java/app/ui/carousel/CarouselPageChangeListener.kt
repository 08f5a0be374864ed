/*
 * What target holds depends on the constructor. The no-argument constructor stores an ArrayList of
 * j_2 with initial capacity three, and the pager constructor stores the view itself. In mode 0, a,
 * b and c walk that list in order, and adding or removing callbacks during the walk surfaces as
 * IllegalStateException wrapping the ConcurrentModificationException. In mode 1, a and b ignore
 * events and only c acts.
 */
package app.ui.carousel

import R1.j_2
import com.mitetix.nstation.ui.control.AdCarouselPagerView
import com.mitetix.nstation.ui.control.AdCarouselView

/**
 * 頁面切換回呼：mode 0 時把事件轉發給所有已登記的回呼；mode 1 時在輪播頁被選中後記錄該廣告。
 */
class CarouselPageChangeListener : j_2 {
    @JvmField
    val mode: Int

    /**
     * Holds an ArrayList<j_2> in mode 0 and an AdCarouselPagerView in mode 1; every cast below
     * depends on this pairing.
     */
    @JvmField
    val target: Any

    constructor() : super() {
        mode = 0
        target = ArrayList<j_2>(3)
    }

    constructor(viewPager: AdCarouselPagerView) : super() {
        mode = 1
        target = viewPager
    }

    override fun a(value: Int) {
        when (mode) {
            0 -> try {
                for (callback in target as ArrayList<j_2>) {
                    callback.a(value)
                }
            } catch (e: ConcurrentModificationException) {
                throw IllegalStateException(
                    "Adding and removing callbacks during dispatch to callbacks is not supported",
                    e,
                )
            }
            else -> return
        }
    }

    override fun b(position: Int, offset: Float, offsetPixels: Int) {
        when (mode) {
            0 -> try {
                for (callback in target as ArrayList<j_2>) {
                    callback.b(position, offset, offsetPixels)
                }
            } catch (e: ConcurrentModificationException) {
                throw IllegalStateException(
                    "Adding and removing callbacks during dispatch to callbacks is not supported",
                    e,
                )
            }
            else -> return
        }
    }

    override fun c(position: Int) {
        val target = target
        when (mode) {
            0 -> try {
                for (callback in target as ArrayList<j_2>) {
                    callback.c(position)
                }
            } catch (e: ConcurrentModificationException) {
                throw IllegalStateException(
                    "Adding and removing callbacks during dispatch to callbacks is not supported",
                    e,
                )
            }
            else -> {
                // The carousel view is reached through the pager's U field and then its e field; a
                // null U throws NullPointerException here.
                val handler = (target as AdCarouselPagerView).U!! as io.sentry.util.k_2
                val carouselView = handler.e as AdCarouselView
                // position indexes the pager's list directly, and a null entry means nothing is
                // recorded.
                val item = carouselView.adCarouselPagerView.list[position]
                if (item != null) {
                    val list = carouselView.D
                    // Each ad is recorded only once
                    if (!list.contains(item.c)) {
                        list.add(item.c)
                        // The preferences file is opened with mode 0, which is private mode, and
                        // item.c is stored together with a value derived from item.r.
                        val sharedPreferences = carouselView.context.getSharedPreferences("NStationSDK", 0)
                        q5.b_2(sharedPreferences).a(item.c, (A3.e.c(0, item.r) as p5.c_2).d, s5.l_2(4))
                    }
                }
            }
        }
    }
}

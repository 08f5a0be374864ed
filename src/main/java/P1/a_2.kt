package P1

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/** PagerAdapter under its short names: b() the count, a() removes a page; pages are their views. */
abstract class a_2 : PagerAdapter() {
    abstract fun b(): Int
    abstract fun a(container: ViewPager, position: Int, view: View)

    override fun getCount(): Int = b()
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = a(container as ViewPager, position, obj as View)
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
}

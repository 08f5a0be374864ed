package P1

import androidx.viewpager.widget.ViewPager

/** ViewPager.OnPageChangeListener under its short names: a state, b selected, c scrolled. */
interface f_2 : ViewPager.OnPageChangeListener {
    fun a(position: Int)
    fun b(position: Int)
    fun c(position: Int, positionOffset: Float)

    override fun onPageScrollStateChanged(state: Int) = a(state)
    override fun onPageSelected(position: Int) = b(position)
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = c(position, positionOffset)
}

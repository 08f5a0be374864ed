package viewpager

typealias ViewPagerHost = androidx.viewpager.widget.ViewPager

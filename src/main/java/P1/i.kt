package P1

typealias i = androidx.viewpager.widget.ViewPager

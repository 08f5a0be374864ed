package snap

import androidx.recyclerview.widget.PagerSnapHelper

/** Banners snap one page at a time. */
class BannerSnapHelper : PagerSnapHelper()

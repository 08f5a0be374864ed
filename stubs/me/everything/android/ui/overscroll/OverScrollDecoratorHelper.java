// Stands in for overscroll-decor-android (not served): the bounce past a scroll view's ends is
// Android's own overscroll effect here.
package me.everything.android.ui.overscroll;

import android.view.View;
import android.widget.HorizontalScrollView;

public final class OverScrollDecoratorHelper {
    private OverScrollDecoratorHelper() {
    }

    public static void setUpOverScroll(HorizontalScrollView scrollView) {
        scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}

package com.eltarix.kshop.ui.listener;

/**
 * The tab pager's swiping, which a page may turn off while it scrolls sideways itself.
 */
public interface SwipeListener {
    boolean isSwipeable();

    void setSwipeable(boolean swipeable);
}

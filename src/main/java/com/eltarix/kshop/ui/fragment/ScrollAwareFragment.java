package com.eltarix.kshop.ui.fragment;

/**
 * A tab's page that follows how far the app bar above it has scrolled (0: fully shown).
 */
public interface ScrollAwareFragment {
    void setScrollOffset(int verticalOffset);
}

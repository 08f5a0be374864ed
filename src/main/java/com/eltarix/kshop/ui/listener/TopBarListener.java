package com.eltarix.kshop.ui.listener;

/**
 * The top bar's search and cart.
 */
public interface TopBarListener {
    void onSearchClicked();

    void onCartClicked();
}

package com.eltarix.kshop.ui.state;

/**
 * How a step of the intro reports: its button was pressed, it succeeded, it failed.
 */
public interface StateCallback {
    void onAction();

    void onSucceed();

    void onFailed();
}

package com.eltarix.kshop.ui.listener;

/**
 * A tab's page, which the home screen tells of its moves by script and of the home button.
 */
public interface PausableContent {
    void runScript(String script);

    void onHomeSelected();
}

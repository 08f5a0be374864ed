package com.mitetix.nstation.ui.dialog;

/** Told the item picked in a ChoiceDialog. */
public interface SelectListener {
    void onSelect(String item);
}

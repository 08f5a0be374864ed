package com.eltarix.kshop.ui.activity;

import androidx.fragment.app.FragmentActivity;

/** The base of the oldest (Java) line's screens. */
public class BaseActivity extends FragmentActivity {
}

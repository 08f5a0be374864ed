/*
 * The factories fix the target, which is either an intent or a fragment. The put overloads fill a
 * private Bundle and chain, and apply hands that Bundle to the target, so nothing reaches the
 * target before apply.
 */
package com.eltarix.kshop.common.extra;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Collects extras and, on apply, puts them into an intent or sets them as a fragment's arguments.
 */
public final class IntentExtras {
    private final Intent intent;
    private final Fragment fragment;
    private final Bundle extras = new Bundle();

    private IntentExtras(Intent intent, Fragment fragment) {
        this.intent = intent;
        this.fragment = fragment;
    }

    public static IntentExtras of(Intent intent) {
        return new IntentExtras(intent, null);
    }

    /**
     * of, with and from(Intent) all build the same intent-bound instance.
     */
    public static IntentExtras with(Intent intent) {
        return of(intent);
    }

    public static IntentExtras from(Intent intent) {
        return of(intent);
    }

    public static IntentExtras from(Fragment fragment) {
        return new IntentExtras(null, fragment);
    }

    /**
     * As with any Bundle, a later put under the same key replaces the earlier value, whatever its
     * type.
     */
    public IntentExtras put(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public IntentExtras put(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    public IntentExtras put(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public IntentExtras put(String key, float value) {
        extras.putFloat(key, value);
        return this;
    }

    public IntentExtras put(String key, ArrayList<String> value) {
        extras.putStringArrayList(key, value);
        return this;
    }

    /**
     * An intent merges the collected extras into those it already has, while a fragment's
     * arguments are replaced by the whole Bundle.
     */
    public void apply() {
        if (intent != null) {
            intent.putExtras(extras);
        } else {
            fragment.setArguments(extras);
        }
    }
}

/*
 * The public overloads pick the bundle, either the intent's extras or the fragment's arguments.
 * The private inject then walks the target's class chain and sets each annotated field whose key
 * the bundle holds. A value that cannot be set becomes an IllegalStateException.
 */
package com.eltarix.kshop.common.extra;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

/**
 * Fills the @BridgeField fields of an activity from its intent's extras, or of a fragment from its
 * arguments. A field whose key is absent keeps its value.
 */
public final class ExtrasInjector {
    private ExtrasInjector() {
    }

    public static void inject(Activity activity) {
        inject(activity, activity.getIntent() == null ? null : activity.getIntent().getExtras());
    }

    public static void inject(Fragment fragment) {
        inject(fragment, fragment.getArguments());
    }

    private static void inject(Object target, Bundle extras) {
        if (extras == null) {
            return;
        }
        // Walks up to Object but not into it, so fields declared in superclasses are filled too.
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                BridgeField bridge = field.getAnnotation(BridgeField.class);
                if (bridge == null) {
                    continue;
                }
                // The key attribute wins over value; with both empty, the key is the empty string.
                String key = bridge.key().isEmpty() ? bridge.value() : bridge.key();
                if (!extras.containsKey(key)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // A boxed value is unboxed into a primitive field, and a value of the wrong
                    // type throws IllegalArgumentException.
                    field.set(target, extras.get(key));
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("extra " + key + " does not fit " + field, e);
                }
            }
        }
    }
}

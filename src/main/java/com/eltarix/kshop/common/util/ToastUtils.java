package com.eltarix.kshop.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast of a string resource, for the caller to show.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static Toast make(Context context, int resId) {
        return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    }
}

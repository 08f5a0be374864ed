package com.eltarix.kshop.ui.state.alert;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.eltarix.kshop.R;
import com.eltarix.kshop.common.network.response.AlertBean;
import com.eltarix.kshop.common.util.IntentUtils;

/**
 * The intro's alert from the server (an update): update opens its link and stops the intro; an
 * alert of type 1 may be put off ("later" goes on), any other type must be installed.
 */
public class AlertDialogHelper {
    public interface Callback {
        void onProceed();

        void onAbort();
    }

    private final Activity activity;
    private final Callback callback;

    public AlertDialogHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show(final AlertBean alert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(alert.title)
                .setMessage(alert.message)
                .setCancelable(false)
                .setPositiveButton(R.string.update, (dialog, which) -> {
                    IntentUtils.openUrl(activity, alert.linkUrl);
                    callback.onAbort();
                });
        if ("1".equals(alert.type)) {
            builder.setNegativeButton(R.string.later, (dialog, which) -> callback.onProceed());
        }
        builder.show();
    }
}

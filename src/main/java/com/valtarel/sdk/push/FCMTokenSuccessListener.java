/*
 * Saves the token from a successful instance-ID task under "registration_id" in RegistrationStore.
 */
package com.valtarel.sdk.push;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

import k2.RegistrationStore;

/** Keeps the token the instance ID gave as the push registration. */
public class FCMTokenSuccessListener implements OnSuccessListener<InstanceIdResult> {
    private final Context context;

    public FCMTokenSuccessListener(Context context) {
        // The application context is kept, not the one passed in, so a service or activity is not
        // held.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onSuccess(InstanceIdResult result) {
        RegistrationStore.save(context, "registration_id", result.getToken());
    }
}

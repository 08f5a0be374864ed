package com.valtarel.sdk.push;

import android.content.Context;

/** The token listener of GetFCMInstanceID's own refresh. */
public class FCMServiceTokenListener extends FCMTokenSuccessListener {
    public FCMServiceTokenListener(Context service) {
        super(service);
    }
}

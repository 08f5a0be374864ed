package com.eltarix.kshop.core;

import android.content.Context;
import android.content.Intent;

/**
 * Ties the app's login to the member the pushes are for: the logged-in member's id is kept as the
 * customer id, a logout clears it with the login session, and a login made elsewhere is told to the
 * home screen.
 */
public final class PushAuthManager {
    private static PushAuthManager instance;
    private final Context context;

    private PushAuthManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new PushAuthManager(context);
    }

    public static PushAuthManager getInstance() {
        return instance;
    }

    public void setMemberId(String memberId) {
        AppPreferences.getInstance().setCstId(memberId == null ? "" : memberId);
    }

    /** Forgets the member and the login session. */
    public void clearAuth() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setCstId("");
        prefs.setMemberCode(null);
        prefs.setCookieSession(null);
        prefs.setExpires(0L);
    }

    /** Tells the home screen that the login changed; goHome sends it to its home tab. */
    public void setLoginState(boolean goHome) {
        context.sendBroadcast(new Intent("com.eltarix.kshop.action.LOGIN_RESULT")
                .setPackage(context.getPackageName()).putExtra("param", goHome ? "Y" : "N"));
    }

    public void release() {
        if (instance == this) {
            instance = null;
        }
    }
}

package com.valtarel.sdk.common.util;

import android.content.Context;

public class PMSUtil {
    /** The app's FCM sender (project number): the string gcm_defaultSenderId of its Firebase settings; "" if none. */
    public static String getGCMProjectId(Context context) {
        int id = context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}

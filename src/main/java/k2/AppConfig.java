package k2;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.valtarel.sdk.common.util.PMSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The push SDK's settings. The app sets them as <meta-data> of its manifest's application, named
 * "com.valtarel.sdk." + the setting; the server and the unsent read receipts are kept in the SDK's
 * preferences.
 */
public class AppConfig {
    private static final String META = "com.valtarel.sdk.";
    private static final String PREF_SERVER_URL = "server_url";
    private static final String PREF_UNSENT_READ_MSGS = "unsent_read_msgs";

    static Bundle meta(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    private static String metaString(Context context, String name) {
        Object value = meta(context).get(META + name);
        return value == null ? null : String.valueOf(value);
    }

    /** The action of the broadcast to the interceptor. */
    public static String getPushAction(Context context) {
        return metaString(context, "PUSH_ACTION");
    }

    /** The class that gets each message before the SDK shows it; none if not set. */
    public static String getInterceptorClassName(Context context) {
        return metaString(context, "INTERCEPTOR");
    }

    public static boolean isInterceptorDeclared(Context context, String className) {
        return isDeclared(context, new ComponentName(context.getPackageName(), className));
    }

    public static boolean isReceiverDeclared(Context context, Class<?> receiverClass) {
        return isDeclared(context, new ComponentName(context, receiverClass));
    }

    private static boolean isDeclared(Context context, ComponentName component) {
        try {
            context.getPackageManager().getReceiverInfo(component, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The senders whose messages are shown; by default the app's own FCM sender. */
    public static String getSenderIds(Context context) {
        String ids = metaString(context, "SENDER_IDS");
        return ids != null ? ids : PMSUtil.getGCMProjectId(context);
    }

    /** Each value of the message as a string extra. */
    public static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bundle.putString(key, json.isNull(key) ? null : String.valueOf(json.opt(key)));
        }
        return bundle;
    }

    /** The action and the receiver class of the intent a notification's tap broadcasts. */
    public static String getContentAction(Context context) {
        return metaString(context, "CONTENT_ACTION");
    }

    public static String getContentReceiverClass(Context context) {
        return metaString(context, "CONTENT_RECEIVER");
    }

    public static String getChannelName(Context context) {
        String name = metaString(context, "CHANNEL_NAME");
        return name != null ? name : String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** A text shown instead of each message's own in the collapsed notification; none if not set. */
    public static String getNotificationMessage(Context context) {
        return metaString(context, "NOTIFICATION_MESSAGE");
    }

    public static boolean isGroupEnabled(Context context) {
        return meta(context).getBoolean(META + "GROUP", false);
    }

    /** The SDK's server (read receipts). */
    public static String getServerUrl(Context context) {
        return new PreferenceHelper(context).getString(PREF_SERVER_URL);
    }

    /** Read receipts not yet taken by the server: [{"msgId", "readDate"}]. */
    public static JSONArray getUnsentReadMsgs(Context context) {
        try {
            return new JSONArray(new PreferenceHelper(context).getString(PREF_UNSENT_READ_MSGS, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static void addUnsentReadMsg(Context context, String msgId) {
        JSONArray msgs = getUnsentReadMsgs(context);
        try {
            msgs.put(new JSONObject().put("msgId", msgId).put("readDate", DateUtils.getNowDate()));
        } catch (Exception ignore) {
        }
        new PreferenceHelper(context).putString(PREF_UNSENT_READ_MSGS, msgs.toString());
    }

    /** Drops the receipts the server took; ones added since stay. */
    public static void removeUnsentReadMsgs(Context context, JSONArray sent) {
        JSONArray left = new JSONArray();
        JSONArray msgs = getUnsentReadMsgs(context);
        for (int i = 0; i < msgs.length(); i++) {
            String msgId = msgs.optJSONObject(i) == null ? null : msgs.optJSONObject(i).optString("msgId");
            boolean taken = false;
            for (int j = 0; j < sent.length() && !taken; j++) {
                taken = sent.optJSONObject(j) != null && sent.optJSONObject(j).optString("msgId").equals(msgId);
            }
            if (!taken) left.put(msgs.opt(i));
        }
        new PreferenceHelper(context).putString(PREF_UNSENT_READ_MSGS, left.toString());
    }
}

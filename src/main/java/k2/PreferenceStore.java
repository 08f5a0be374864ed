package k2;

import android.content.Context;

/** Reads the push SDK's preferences (e.g. "noti_o_badge", Y to show the app icon badge). */
public class PreferenceStore {
    public static String getString(Context context, String key) {
        return new PreferenceHelper(context).getString(key);
    }
}

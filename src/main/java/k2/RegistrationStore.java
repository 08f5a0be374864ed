package k2;

import android.content.Context;

/** Keeps the push registration (the FCM token under "registration_id") in the SDK's preferences. */
public class RegistrationStore {
    public static void save(Context context, String key, String value) {
        new PreferenceHelper(context).putString(key, value);
    }
}

/*
 * Reads and writes strings and ints in the private "valtarel_sdk" preferences file. Each write is
 * committed before the call returns, so a read straight after it sees the new value.
 */
package k2;

import android.content.Context;
import android.content.SharedPreferences;

/** The push SDK's preferences (file "valtarel_sdk"). */
public class PreferenceHelper {
    private final SharedPreferences prefs;

    public PreferenceHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("valtarel_sdk", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // commit() blocks the calling thread until the write reaches disk, unlike apply().
        prefs.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }
}

package nstation

import android.content.SharedPreferences

// The editor of the offerwall's preferences, set before the offerwall opens.
object PrefStore {
    lateinit var disSetEditor: SharedPreferences.Editor
}

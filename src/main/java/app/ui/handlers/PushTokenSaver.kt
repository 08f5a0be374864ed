package app.ui.handlers

import android.content.Context
import com.eltarix.kshop.App
import com.useinsider.insider.Insider

/**
 * Hands a new push token to the Insider SDK and stores it in private preferences under
 * pref_app_token; as an object, it keeps no state between calls.
 */
object PushTokenSaver : Function1<String, Unit> {
    override fun invoke(token: String) {
        Insider.Instance.setPushToken(token)
        val sharedPreferences = App.instance.getSharedPreferences("kshop", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("pref_app_token", token)
        editor.apply()
    }
}

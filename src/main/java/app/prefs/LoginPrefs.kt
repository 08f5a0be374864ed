package app.prefs

import push.PushSettings

/** The push opt-in confirmed by the server. */
object LoginPrefs {
    fun setPushAgreed(agreed: Boolean) = PushSettings.setPushOptIn(agreed)
}

package push

import com.useinsider.insider.Insider

/** The push opt-in the server confirmed, handed to Insider. */
object PushSettings {
    fun setPushOptIn(agreed: Boolean) {
        Insider.Instance.getCurrentUser().setPushOptin(agreed)
    }
}

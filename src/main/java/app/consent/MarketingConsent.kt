/*
 * Stores marketing push consent as "is_marketing_agreed" in the "kshop" preferences; apply writes
 * it asynchronously.
 */
package app.consent

import android.content.Context
import com.eltarix.kshop.App

// The user's marketing (advertising push) consent.
object MarketingConsent {
    fun setAgreed(agreed: Boolean) {
        App.instance.getSharedPreferences("kshop", Context.MODE_PRIVATE).edit().putBoolean("is_marketing_agreed", agreed).apply()
    }
}

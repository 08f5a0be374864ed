package app.consent

import android.content.Context
import com.bumptech.glide.c_2

// The user's marketing (advertising push) consent.
object MarketingConsent {
    fun setAgreed(agreed: Boolean) {
        c_2.m().getSharedPreferences("kshop", Context.MODE_PRIVATE).edit().putBoolean("is_marketing_agreed", agreed).apply()
    }
}

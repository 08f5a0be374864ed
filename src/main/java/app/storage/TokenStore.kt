package app.storage

import android.content.Context
import com.eltarix.kshop.App

// Stored Naver login tokens by key ("ACCESS_TOKEN", "REFRESH_TOKEN").
object TokenStore {
    fun put(key: String, value: String) {
        App.instance.getSharedPreferences("naver_login", Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}

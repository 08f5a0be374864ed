package app.storage

import android.content.Context
import com.bumptech.glide.c_2

// Stored Naver login tokens by key ("ACCESS_TOKEN", "REFRESH_TOKEN").
object TokenStore {
    fun put(key: String, value: String) {
        c_2.m().getSharedPreferences("naver_login", Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}

package pb

import app.AppRestarter
import com.eltarix.kshop.core.AppPreferences
import com.eltarix.kshop.core.DisplayApi
import com.eltarix.kshop.model.network.AuthResponse
import cookie.CookieData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import logging.Logger

/** Renews the login tokens as HomeActivity.updateAuth does, and keeps the new ones. */
object AuthInfoUpdater {
    /** Logged out, nothing is asked; [autoLogin] turns the stored auto login over once renewed. */
    fun updateAuthInfo(autoLogin: Boolean): Disposable {
        val prefs = AppPreferences.getInstance()
        if (!prefs.isLogin) return Disposables.disposed()
        return DisplayApi.rx.updateAuthInfo(AppRestarter.headerWithoutType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val data: AuthResponse.Data? = response.data
                if (response.resultCode == "200" && data != null) {
                    if (autoLogin) prefs.isAutoLoginEnable = !prefs.isAutoLoginEnable
                    prefs.cookieData = CookieData().apply { nkat = data.nkat; nkrt = data.nkrt }
                } else Logger.e("AuthInfoUpdater: ${response.resultCode}")
            }, { Logger.e("AuthInfoUpdater", it) })
    }
}

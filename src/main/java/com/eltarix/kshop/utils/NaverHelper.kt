/*
 * Initializes Naver ID login and forwards the login activity's result to whatever handler is
 * stored in loginManager. A companion flag shared by every instance limits SDK initialization to
 * once per process. Clearing the handler on destroy means later results are dropped.
 */
package com.eltarix.kshop.utils

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.eltarix.kshop.App
import com.navercorp.nid.NaverIdLoginSDK
import config.AppConfig
import logging.AppLogHolder
import app.ui.handlers.BaseWebViewActivity
import app.ui.handlers.NaverLoginLambda

class NaverHelper(val activity: BaseWebViewActivity) : DefaultLifecycleObserver {

    companion object {
        private var initialized = false
    }

    //네이버 로그인 콜백
    var loginManager: NaverLoginLambda? = null

    /**
     * This block runs before the loginLauncher initializer below, because initializers run in
     * declaration order. That registration must happen before the activity reaches STARTED, so
     * build this helper while the activity is being created.
     */
    init {
        //<-naver_client_id, naver_client_secret
        val (clientId, clientSecret) = AppConfig.SOCIAL_LOGIN

        if (!initialized) {
            NaverIdLoginSDK.initialize(
                context = App.instance.applicationContext,
                clientId = clientId,
                clientSecret = clientSecret,
                clientName = "네이버 아이디로 로그인"
            )
            initialized = true
        }

        activity.lifecycle.addObserver(this)
    }

    //네이버 로그인
    val loginLauncher: ActivityResultLauncher<Intent> =
        activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            loginManager?.invoke(result)
        }

    /**
     * Only the handler is cleared; the launcher stays registered with the activity's result
     * registry.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        AppLogHolder.logger.d()
        loginManager = null
    }
}

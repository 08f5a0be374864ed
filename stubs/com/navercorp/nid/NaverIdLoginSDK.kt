// Stand-in for the Naver login SDK, which no registry here serves: its one-time setup, in memory.
package com.navercorp.nid

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import java.util.UUID

object NaverIdLoginSDK {

    var clientId: String? = null
        private set
    var clientName: String? = null
        private set

    private var accessToken: String? = null
    private var refreshToken: String? = null

    fun initialize(context: Context, clientId: String, clientSecret: String, clientName: String) {
        this.clientId = clientId
        this.clientName = clientName
    }

    /** Signs the user in as one who accepts would, then opens the login screen for its result. */
    fun authenticate(context: Context, launcher: ActivityResultLauncher<Intent>) {
        accessToken = "naver-at-" + UUID.randomUUID()
        refreshToken = "naver-rt-" + UUID.randomUUID()
        launcher.launch(Intent(LOGIN_ACTION).setPackage(context.packageName))
    }

    fun getAccessToken(): String? = accessToken

    fun getRefreshToken(): String? = refreshToken

    const val LOGIN_ACTION = "com.navercorp.nid.LOGIN"
}

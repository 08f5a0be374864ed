// Stand-in for the Kakao SDK, which no registry here serves: the app's sign-in settings (key, custom scheme).
package com.kakao.sdk.common.model

import android.content.Context

class ApplicationContextInfo(
    context: Context,
    appKey: String,
    private val customScheme: String,
    sdkIdentifier: SdkIdentifier,
) {
    /** The URI the sign-in answers to, on the app's custom scheme. */
    fun b(): String = "$customScheme://oauth"
}

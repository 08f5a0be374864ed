// Stand-in for the Kakao SDK, which no registry here serves: the two values the talk sign-in intent is built from.
package com.kakao.sdk.common.model

class ApplicationInfo(private val authorizationUrl: String, private val token: String) {

    fun c(): String = authorizationUrl

    fun d(): String = token
}

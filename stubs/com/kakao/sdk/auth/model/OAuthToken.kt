// Stand-in for the Kakao SDK, which no registry here serves: the tokens a signed-in user gets.
package com.kakao.sdk.auth.model

class OAuthToken(private val accessToken: String, private val refreshToken: String) {

    fun b(): String = accessToken

    fun d(): String = refreshToken
}

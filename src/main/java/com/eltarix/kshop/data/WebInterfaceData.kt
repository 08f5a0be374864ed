package com.eltarix.kshop.data

import R4.b_2
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

data class WebInterfaceData(
    val group: String?,
    val function: String?,
    val args: Any?) {

    /**
     * Each getter decodes its raw field again on every read; no result is cached.
     */
    data class Native(
        @b_2("loginName") val rawLoginName: String?,
        @b_2("loginType") val rawLoginType: String?,
        @b_2("encCstId") val rawEncCstId: String?,
        @b_2("url") val rawUrl: String?,
        @b_2("callback") val callback: String?,
        var type: String?) {

        val loginName: String
            get() {
                return try {
                    // A null raw value or a malformed percent escape makes decode throw, so this
                    // getter returns "" instead; it never returns null or throws. For example,
                    // "a%20b+c" decodes to "a b c".
                    URLDecoder.decode(rawLoginName, StandardCharsets.UTF_8.toString())
                } catch (e: Exception) {
                    ""
                }
            }
        val loginType: String
            get() {
                return try {
                    URLDecoder.decode(rawLoginType, StandardCharsets.UTF_8.toString())
                } catch (e: Exception) {
                    ""
                }
            }
        val encCstId: String
            get() {
                return try {
                    URLDecoder.decode(rawEncCstId, StandardCharsets.UTF_8.toString())
                } catch (e: Exception) {
                    ""
                }
            }
        val url: String
            get() {
                return try {
                    URLDecoder.decode(rawUrl, StandardCharsets.UTF_8.toString())
                } catch (e: Exception) {
                    ""
                }
            }
    }

    data class Link(
        @b_2("title") val rawTitle: String?,
        @b_2("imgUrl") val rawImgUrl: String?,
        @b_2("message") val rawMessage: String?,
        @b_2("link") val rawLink: String?,
        var type: String?) {
        /**
         * This follows the same rule as Native: null or undecodable input becomes "".
         */
        val link: String
            get() {
                return try {
                    URLDecoder.decode(rawLink, StandardCharsets.UTF_8.toString())
                } catch (e: Exception) {
                    ""
                }
            }
        val title: String
            get() {
                return try {
                    URLDecoder.decode(rawTitle, StandardCharsets.UTF_8.toString())
                } catch (e: Exception) {
                    ""
                }
            }
        val message: String
            get() {
                return try {
                    URLDecoder.decode(rawMessage, StandardCharsets.UTF_8.toString())
                } catch (e: Exception) {
                    ""
                }
            }
        val imgUrl: String
            get() {
                return try {
                    URLDecoder.decode(rawImgUrl, StandardCharsets.UTF_8.toString())
                } catch (e: Exception) {
                    ""
                }
            }
    }

    data class Login(
        @b_2("autoLogin") val isAutoLogin: Any?,
        @b_2("nkat") val nkat: String?,
        @b_2("nkrt") val nkrt: String?,
        @b_2("nkbt") val nkbt: String?,
        @b_2("callback") val callback: String?,
        var type: String?) {

        // autoLogin may arrive either as a "Y"/"N" string or as a boolean
        fun isAutoLoginEnabled(): Boolean {
            // Only "Y" in either case counts as enabled, so the string "true" yields false.
            return if (isAutoLogin is String) {
                "Y".equals(isAutoLogin, ignoreCase = true)
            } else {
                // Null or a value of any other type yields false.
                isAutoLogin as? Boolean
                ?: false
            }
        }
    }

    data class Permission(
        @b_2("callback") val callback: String?,
        var type: String?)

    /**
     * Unlike the other nested classes, type here is read from the payload and cannot be
     * reassigned.
     */
    data class Request(
        @b_2("type") val type: String?,
        @b_2("callback") val callback: String?,
        @b_2("cpnId") val cpnId: String?,
        @b_2("intgEventId") val intgEventId: String?,
        @b_2("deeplink") val deeplink: String?)

}

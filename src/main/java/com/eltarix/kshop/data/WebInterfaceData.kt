/*
 * Holds Gson-mapped payloads for calls from web content into native code: the outer class names a
 * group and function with an untyped args value, and nested classes model specific argument
 * shapes. Native and Link keep the raw JSON strings and expose URL-decoded views through getters
 * that fall back to an empty string. Login turns a loosely typed autoLogin flag into a Boolean.
 */
package com.eltarix.kshop.data

import com.google.gson.annotations.SerializedName
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

/**
 * args is typed Any?, so Gson accepts any JSON value here.
 */
data class WebInterfaceData(
    val group: String?,
    val function: String?,
    val args: Any?) {

    /**
     * type is a mutable, unannotated property, so Gson maps it from a JSON key named exactly
     * "type".
     */
    data class Native(
        @SerializedName("loginName") val rawLoginName: String?,
        @SerializedName("loginType") val rawLoginType: String?,
        @SerializedName("encCstId") val rawEncCstId: String?,
        @SerializedName("url") val rawUrl: String?,
        @SerializedName("callback") val callback: String?,
        var type: String?) {

        val loginName: String
            get() {
                return try {
                    // Decoding runs on every read and is not cached. A null raw value makes decode
                    // throw, as does a malformed escape such as "%zz", so both yield "". "a%20b+c"
                    // becomes "a b c".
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
        @SerializedName("title") val rawTitle: String?,
        @SerializedName("imgUrl") val rawImgUrl: String?,
        @SerializedName("message") val rawMessage: String?,
        @SerializedName("link") val rawLink: String?,
        var type: String?) {
        /**
         * Same decode-or-empty rule as Native. A literal "+" in an undecoded link turns into a
         * space.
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
        @SerializedName("autoLogin") val isAutoLogin: Any?,
        @SerializedName("nkat") val nkat: String?,
        @SerializedName("nkrt") val nkrt: String?,
        @SerializedName("nkbt") val nkbt: String?,
        @SerializedName("callback") val callback: String?,
        var type: String?) {

        // autoLogin may arrive either as a "Y"/"N" string or as a boolean
        fun isAutoLoginEnabled(): Boolean {
            // "Y" or "y" gives true, and any other string gives false. For a non-string, a JSON
            // true or false passes through, while numbers, null or objects give false.
            return if (isAutoLogin is String) {
                "Y".equals(isAutoLogin, ignoreCase = true)
            } else {
                isAutoLogin as? Boolean
                ?: false
            }
        }
    }

    data class Permission(
        @SerializedName("callback") val callback: String?,
        var type: String?)

    /**
     * Unlike the other nested classes, type here is read-only and read from the JSON key "type"
     * through an explicit annotation.
     */
    data class Request(
        @SerializedName("type") val type: String?,
        @SerializedName("callback") val callback: String?,
        @SerializedName("cpnId") val cpnId: String?,
        @SerializedName("intgEventId") val intgEventId: String?,
        @SerializedName("deeplink") val deeplink: String?)

}

package com.eltarix.kshop.core

import org.json.JSONObject

/**
 * The scripts the app sends back to the page: the page's own callback when it named one, else the
 * page's appSchemExe function of that name. Arguments go as JavaScript strings.
 */
object JsCallbackMessages {
    private fun call(callback: String, name: String, vararg args: Any): String =
        "${callback.ifEmpty { "appSchemExe.$name" }}(${args.joinToString(",") { JSONObject.quote(it.toString()) }});"

    fun getPushInfo(deviceId: String, push: String, mktPush: String) = call("", "getPushInfo", deviceId, push, mktPush)

    fun getPushInfoCb(deviceId: String, push: String, mktPush: String, devicePush: String, cb: String) =
        call(cb, "getPushInfo", deviceId, push, mktPush, devicePush)

    fun setDevicePushResult(cb: String) = call(cb, "setDevicePushResult", "y")

    fun setPushResult(cb: String) = call(cb, "setPushResult", toYn(AppPreferences.getInstance().isPushEnable))

    fun toolbarControlledResult() = call("", "toolbarControlledResult")

    fun getGiftPhoneNum(phoneNumber: String) = call("", "getGiftPhoneNum", phoneNumber)

    fun getUserAddress(name: String, number: String) = call("", "getUserAddress", name, number)

    fun requestKeypad() = call("", "requestKeypad")

    fun recentlyScript() = call("", "openRecently")

    fun requestBrdTooltip() = call("", "requestBrdTooltip")

    fun getBioPermission(allowed: Boolean) = call("", "getBioPermission", allowed)

    fun getTitleLayerCountResult(count: Int) = call("", "getTitleLayerCountResult", count)

    fun goDirectInput() = call("", "goDirectInput")

    fun callBackOCRCard(json: String) = call("", "callBackOCRCard", json)

    private fun toYn(value: Boolean) = if (value) "y" else "n"
}

/*
 * Handles an HttpRequest's outcome. Mode 0 reports an empty response to the handler's H. Any other
 * mode parses the body as JSON and checks its result code. A code of 200 goes to the AdRequest
 * callback with the parsed object; any other code, or a parse failure, goes to H.
 */
package app.api

import com.google.gson.internal.e
import http.HttpRequest
import org.json.JSONException
import org.json.JSONObject

class JsonResponseTask(val owner: HttpRequest, val responseMode: Int) : Runnable {

    override fun run() {
        when (responseMode) {
            0 -> {
                (owner.handler as e).H("empty!", "")
            }
            else -> {
                var setIntVar: Int
                try {
                    val jsonObj = JSONObject(owner.response as String)
                    // optInt yields 0 when "result" is missing, so that case reaches H with "0".
                    setIntVar = jsonObj.optInt("result")
                    val initHandler = owner.handler as e
                    if (setIntVar == 200) {
                        val requestCallback = (initHandler.d as AdRequest).callback
                        requestCallback?.onResponse(true, jsonObj, "")
                    } else {
                        initHandler.H(setIntVar.toString(), jsonObj.toString())
                    }
                    return
                } catch (e: JSONException) {
                    e.message
                    (owner.handler as e).H("error::$e", "")
                }
            }
        }
    }
}

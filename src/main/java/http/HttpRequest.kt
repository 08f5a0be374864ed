package http

import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.api.JsonResponseTask
import com.google.gson.internal.e
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends one request on its own thread: params go in the query string. The body is kept in
 * [response] and handed to [handler] on the main thread through JsonResponseTask.
 */
class HttpRequest(url: String?, params: Map<String, Any?>, method: String?, val handler: Any?) {
    var response: Any? = null

    init {
        Thread {
            try {
                val builder = Uri.parse(url).buildUpon()
                for ((key, value) in params) {
                    if (value != null) builder.appendQueryParameter(key, value.toString())
                }
                val connection = URL(builder.build().toString()).openConnection() as HttpURLConnection
                connection.requestMethod = method ?: "GET"
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                try {
                    val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
                    response = stream?.bufferedReader()?.use { it.readText() } ?: ""
                } finally {
                    connection.disconnect()
                }
                val body = response as String
                Handler(Looper.getMainLooper()).post(JsonResponseTask(this, if (body.isEmpty()) 0 else 1))
            } catch (ex: Exception) {
                Handler(Looper.getMainLooper()).post { (handler as e).H(ex.toString(), "") }
            }
        }.start()
    }
}

package json

import com.google.gson.Gson

/**
 * The shared Gson used to write values as JSON.
 */
object GsonHolder {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)
}

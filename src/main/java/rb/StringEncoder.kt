package rb

import java.net.URLEncoder

/** Encodes a value for a URL's query (UTF-8). */
object StringEncoder {
    fun getEncodeUtf8(value: String): String = URLEncoder.encode(value, "UTF-8")
}

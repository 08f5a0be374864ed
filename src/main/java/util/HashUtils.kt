package util

import rb.StringEncoder
import java.text.DecimalFormat

/** Text forms the live screens show and send: prices with thousands separators, UTF-8 URL encoding. */
object HashUtils {
    /** "12000" gives "12,000"; text that is no number stays as it is. */
    fun getConvertCurrency(amount: String): String = amount.toLongOrNull()?.let { DecimalFormat("#,###").format(it) } ?: amount

    fun getEncodeUtf8(text: String): String = StringEncoder.getEncodeUtf8(text)
}

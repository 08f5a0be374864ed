package app.timeformat

import java.time.format.DateTimeFormatter

/** The date shown on a push row, e.g. 2025.01.31. */
object DateFormats {
    fun getFormatter(): DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy.MM.dd")
}

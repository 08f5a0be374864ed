package util

object ListUtils {
    /** The element at [index], or null when the list is null or shorter. */
    fun listN(index: Int, list: List<*>?): Any? = list?.getOrNull(index)
}

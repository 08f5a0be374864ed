package v4

/** Track indices as a list. */
object F_2 {
    fun u(indices: Any?): List<Any?> = (indices as? Iterable<*>)?.toList() ?: listOf(indices)
}

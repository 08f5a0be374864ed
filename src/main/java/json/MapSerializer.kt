package json

/**
 * Writes a map as one JSON object.
 */
object MapSerializer {
    fun serialize(map: Map<*, *>): String = GsonHolder.toJson(map)
}

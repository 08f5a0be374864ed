package d6

/** A request's outcome: its response, or the failure that w6.K.q made. */
typealias k_2<T> = Result<T>

@Suppress("UNCHECKED_CAST")
fun <T> k_2(value: Any): Result<T> = if (value is Result<*>) value as Result<T> else Result.success(value as T)

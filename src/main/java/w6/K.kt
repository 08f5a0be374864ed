package w6

/** Failure values for d6.k_2. */
object K {
    fun q(exception: Throwable): Any = Result.failure<Any>(exception)
}

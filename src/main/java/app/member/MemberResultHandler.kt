package app.member

/** Takes a member request's result from LiveData. */
fun interface MemberResultHandler {
    fun invoke(value: Any?)
}

package R5

import io.reactivex.rxjava3.core.Single

/** A single of just [value]. */
fun <T : Any> d_2(kind: Int, value: T): Single<T> = Single.just(value)

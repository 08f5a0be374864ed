package S5

import io.reactivex.rxjava3.core.Single

/** The single's value mapped by [mapper]. */
fun <T : Any, R : Any> a_2(source: Single<T>, mapper: (T) -> R, kind: Int): Single<R> = source.map(mapper)

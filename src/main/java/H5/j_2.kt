package H5

typealias j_2<T> = io.reactivex.rxjava3.core.Single<T>

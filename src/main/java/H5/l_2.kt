package H5

typealias l_2<T> = io.reactivex.rxjava3.core.SingleSource<T>

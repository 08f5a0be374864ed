package H5

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
interface m_2 {
    fun d(source: Single<Any>): SingleSource<Any>
}

package app.notice

import androidx.lifecycle.MutableLiveData
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

/** Posts [value], from any thread. */
fun <T> MutableLiveData<T>.k(value: T) = postValue(value)

/** Hands each result to [onResult], whose result type the caller knows. */
@Suppress("UNCHECKED_CAST")
fun <T : Any> Single<T>.subscribe(onResult: (Nothing) -> Unit): Disposable = subscribe { value -> (onResult as (T) -> Unit)(value) }

/*
 * Shorthands on Single: a() composes the given transformer, and applySingleAsyncTransform composes
 * the one applySingleAsync() returns.
 */
package com.eltarix.kshop.api

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleTransformer

fun <T : Any, R : Any> Single<T>.a(transformer: SingleTransformer<T, R>): Single<R> = compose(transformer)

fun <T : Any> Single<T>.applySingleAsyncTransform(): Single<T> = compose(applySingleAsync())

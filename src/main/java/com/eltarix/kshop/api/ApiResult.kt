/*
 * Holds an outcome: Success carries data, Error carries the throwable.
 */
package com.eltarix.kshop.api

sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val throwable: Throwable) : ApiResult<Nothing>()
}

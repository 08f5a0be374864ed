/*
 * Wraps one of four callback types as a LiveData Observer and records which type in kind, so
 * onChanged can cast the stored function back and call it with the new value. Equality and hashing
 * use only the wrapped function, so two adapters around the same function count as one observer.
 */
package app.ui.handlers

import androidx.lifecycle.Observer
import app.member.MemberResultHandler
import com.eltarix.kshop.api.ApiResult
import com.eltarix.kshop.api.response.IntroResponse
import kotlin.jvm.internal.FunctionAdapter

/**
 * 함수를 LiveData Observer로 감싸는 어댑터
 * kind 0: 일반 Function1
 * kind 1: IntroResultHandler
 * kind 2: PushListUpdater
 * kind 3: MemberResultHandler
 */
class LiveDataObserverAdapter private constructor(
    private val kind: Int,
    private val function: Any
) : Observer<Any?>, FunctionAdapter {
    constructor(function: Function1<*, *>) : this(0, function)
    constructor(function: IntroResultHandler) : this(1, function)
    constructor(function: PushListUpdater) : this(2, function)
    constructor(function: MemberResultHandler) : this(3, function)

    override fun onChanged(value: Any?) {
        when (kind) {
            @Suppress("UNCHECKED_CAST")
            0 -> (function as (Any?) -> Any?).invoke(value)
            // kind 1 needs an ApiResult value and kind 2 needs a List; any other value type throws
            // ClassCastException.
            1 -> (function as IntroResultHandler).invoke(value as ApiResult<IntroResponse>)
            2 -> (function as PushListUpdater).invoke(value as List<*>)
            else -> (function as MemberResultHandler).invoke(value)
        }
    }

    override fun getFunctionDelegate(): Function<*> {
        return function as Function<*>
    }

    // 같은 함수를 감싼 Observer끼리 동등하게 취급
    override fun equals(other: Any?): Boolean {
        // Any object that is both an Observer and a FunctionAdapter matches when its delegate
        // equals this function, whatever its kind.
        if (other is Observer<*> && other is FunctionAdapter) {
            return function == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}

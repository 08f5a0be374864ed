/*
 * A Boolean callback that ignores its result, for calls whose outcome needs no handling.
 */
package com.eltarix.kshop.core

internal object NoOpBooleanCallback : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {

    }
}

/*
 * Extensions that register activity-result launchers with the callback passed first, cast
 * unchecked to the contract's output type, and launch them.
 */
package app.ui.handlers

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract

// The handlers name the callback before the contract.
@Suppress("UNCHECKED_CAST")
fun <I, O> ComponentActivity.registerForActivityResult(
    callback: ActivityResultCallback<*>,
    contract: ActivityResultContract<I, O>,
): ActivityResultLauncher<I> = registerForActivityResult(contract, callback as ActivityResultCallback<O>)

/**
 * A shorter name for the callback-first registration above.
 */
fun <I, O> ComponentActivity.r(callback: ActivityResultCallback<*>, contract: ActivityResultContract<I, O>) =
    registerForActivityResult(callback, contract)

/**
 * Launches with the given input.
 */
fun <I> ActivityResultLauncher<I>.K(input: I) = launch(input)

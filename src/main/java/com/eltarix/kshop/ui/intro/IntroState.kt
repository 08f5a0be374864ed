/*
 * Declares a contract with one action, onExecute, that takes and returns nothing.
 */
package com.eltarix.kshop.ui.intro

interface IntroState {
    fun onExecute()
}

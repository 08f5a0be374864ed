/*
 * Declares one callback, callAgree, with no implementation given here.
 */
package com.eltarix.kshop.ui.setting

interface AgreeSyncInterface {
    fun callAgree()
}

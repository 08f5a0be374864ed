// Stand-in for the Insider SDK, which no registry here serves: told when InsiderUser.login is done.
package com.useinsider.insider

interface InsiderLoginCallback {
    fun onLogin(userId: String?)
}

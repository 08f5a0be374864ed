// Stand-in for the Insider SDK, which no registry here serves: the identifiers a user logs in with.
package com.useinsider.insider

class InsiderIdentifiers {

    var userId: String? = null
        private set

    fun addUserID(userId: String) {
        this.userId = userId
    }
}

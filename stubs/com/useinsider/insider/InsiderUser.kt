// Stand-in for the Insider SDK, which no registry here serves: the current user, its identity and attributes, in memory.
package com.useinsider.insider

class InsiderUser {

    var userId: String? = null
        private set
    var pushOptin = false
        private set

    private val customAttributes = HashMap<String, Any>()
    val attributes: Map<String, Any>
        get() = customAttributes

    fun login(identifiers: InsiderIdentifiers, callback: InsiderLoginCallback) {
        userId = identifiers.userId
        callback.onLogin(userId)
    }

    /** Drops the identity and the attributes; the user is anonymous again. */
    fun logout() {
        userId = null
        customAttributes.clear()
    }

    fun setCustomAttributeWithBoolean(key: String, value: Boolean) {
        customAttributes[key] = value
    }

    fun setCustomAttributeWithString(key: String, value: String) {
        customAttributes[key] = value
    }

    fun setPushOptin(optin: Boolean) {
        pushOptin = optin
    }
}

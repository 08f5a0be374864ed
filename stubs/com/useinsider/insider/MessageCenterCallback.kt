// Stand-in for the Insider SDK, which no registry here serves: receives the message centre's pushes.
package com.useinsider.insider

import org.json.JSONArray

interface MessageCenterCallback {
    /** One JSON object for each push, newest first. */
    fun onMessages(messages: JSONArray)
}

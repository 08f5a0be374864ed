/*
 * Maps three page commands onto Insider: a custom event named by name, a page_view event with no
 * parameters, and user attributes stored as strings.
 */
package tracking

import com.useinsider.insider.Insider
import org.json.JSONObject

/** Sends the page's "insider" bridge commands to Insider. */
object EventTracker {
    fun trackCustomEvent(obj: JSONObject) {
        Insider.Instance.tagEvent(obj.optString("name")).build()
    }

    fun trackPageView(obj: JSONObject) {
        Insider.Instance.tagEvent("page_view").build()
    }

    fun trackUser(obj: JSONObject) {
        val user = Insider.Instance.getCurrentUser()
        // Every key except command becomes a string attribute, and non-string values are stored in
        // their optString text form.
        for (key in obj.keys()) {
            if (key != "command") user.setCustomAttributeWithString(key, obj.optString(key))
        }
    }
}

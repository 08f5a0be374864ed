// Stand-in for Firebase Analytics, which the build does not bring in: an install id, logged events and user properties, in memory.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Collections
import java.util.UUID

class FirebaseAnalytics private constructor() {

    /** Logged events as (name, params), in order; logEvent may be called from any thread. */
    val events: MutableList<Pair<String, Bundle>> = Collections.synchronizedList(ArrayList())

    /** User properties set so far; a null value removes one. */
    val userProperties: MutableMap<String, String> = Collections.synchronizedMap(HashMap())

    val appInstanceId: Task<String>
        get() = Tasks.forResult(installId)

    fun logEvent(name: String, params: Bundle?) {
        events.add(name to Bundle(params ?: Bundle.EMPTY))
    }

    var userId: String? = null
        private set

    fun setUserId(id: String?) {
        userId = id
    }

    fun setUserProperty(name: String, value: String?) {
        if (value == null) userProperties.remove(name) else userProperties[name] = value
    }

    companion object {
        /** Made once for this install: the process is the install here. */
        private val installId = UUID.randomUUID().toString()
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}

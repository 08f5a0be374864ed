// Stands in for Firebase Performance (firebase-perf is not served here): traces kept in memory.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace
import java.util.Collections

class FirebasePerformance private constructor() {
    /** Every trace made, in order. */
    val traces: MutableList<Trace> = Collections.synchronizedList(ArrayList())

    fun newTrace(name: String) = Trace(name).also { traces += it }

    companion object {
        private val instance = FirebasePerformance()

        @JvmStatic
        fun getInstance() = instance
    }
}

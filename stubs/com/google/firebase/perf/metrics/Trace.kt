// Stands in for Firebase Performance's trace: its name and when it started and stopped.
package com.google.firebase.perf.metrics

class Trace(val name: String) {
    var startedAt = 0L
        private set
    var stoppedAt = 0L
        private set

    fun start() {
        startedAt = System.currentTimeMillis()
    }

    fun stop() {
        stoppedAt = System.currentTimeMillis()
    }
}

package startup

import java.util.concurrent.atomic.AtomicBoolean

/** Set by the first App.onCreate, so the initializer is registered once per process. */
object InitGuard {
    val started = AtomicBoolean(false)
}

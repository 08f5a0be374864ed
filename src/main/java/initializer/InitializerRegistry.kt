package initializer

import startup.ContextInitializer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/** The one registered initializer, set once. */
object InitializerRegistry {
    val initialized = AtomicBoolean(false)
    val initializer = AtomicReference<ContextInitializer?>(null)
}

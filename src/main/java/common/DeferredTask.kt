package common

// Stand-in for an obfuscated library type that only the library branches of app/receivers/EventReceiver name.
class DeferredTask(val kind: Int) : Runnable {
    var owner: Any? = null

    override fun run() {}
}

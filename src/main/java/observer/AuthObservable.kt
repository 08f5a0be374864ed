package observer

import java.util.Observable

/** Tells the screens of auth and app events: each value is a map whose "name" says the event. */
class AuthObservable : Observable() {
    fun updateValue(value: Map<String, String>) {
        setChanged()
        notifyObservers(value)
    }

    companion object {
        private val instance = AuthObservable()

        fun getInstance() = instance
    }
}

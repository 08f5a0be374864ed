package listeners

import android.app.Application
import com.eltarix.kshop.App

/**
 * Activity lifecycle callbacks of the app: each one added is registered with the application.
 */
object ListenerRegistry {
    val callbacks = Callbacks

    object Callbacks {
        fun add(callback: Application.ActivityLifecycleCallbacks) = App.instance.registerActivityLifecycleCallbacks(callback)
    }
}

package app.notice

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** MainActivity's events: a landing intent arrived, the splash is dismissed. */
class MainViewModel : ViewModel() {
    val onIntentEvent = MutableLiveData<Boolean>()
    val onDismissSplashEvent = MutableLiveData<Boolean>()
}

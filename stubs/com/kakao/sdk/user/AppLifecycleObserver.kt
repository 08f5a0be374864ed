// Stand-in for the Kakao SDK, which no registry here serves: the process lifecycle observer the app registers.
package com.kakao.sdk.user

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

object AppLifecycleObserver : LifecycleEventObserver {

    var lastEvent: Lifecycle.Event? = null
        private set

    @JvmStatic
    fun getInstance(): LifecycleEventObserver = this

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        lastEvent = event
    }
}

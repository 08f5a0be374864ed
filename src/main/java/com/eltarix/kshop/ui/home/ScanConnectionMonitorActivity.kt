/*
 * Base for screens that react to connectivity. While started, it listens on the default network
 * and calls the matching abstract hook. currentFragment looks up the fragment in the subclass's
 * container.
 */
package com.eltarix.kshop.ui.home

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.fragment.app.Fragment

/**
 * A screen that hears, while started, whether the device is on Wi-Fi, on mobile data or offline,
 * and knows the fragment in its container.
 */
abstract class ScanConnectionMonitorActivity : BaseActivity() {
    abstract fun containerId(): Int

    abstract fun onWifiConnected()

    abstract fun onMobileConnected()

    abstract fun onDisconnected()

    val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(containerId())

    private val connectivity get() = getSystemService(ConnectivityManager::class.java)

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            // Any network without a Wi-Fi transport is reported as mobile.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) onWifiConnected() else onMobileConnected()
        }

        override fun onLost(network: Network) = onDisconnected()
    }

    override fun onStart() {
        super.onStart()
        // The callback reports only networks that exist, so an offline start is signalled here.
        // When a network exists, the callback's first capabilities call gives the state.
        if (connectivity.activeNetwork == null) onDisconnected()
        connectivity.registerDefaultNetworkCallback(networkCallback)
    }

    override fun onStop() {
        // Pairs with the registration in onStart, so each start registers the callback once.
        connectivity.unregisterNetworkCallback(networkCallback)
        super.onStop()
    }
}

/*
 * Exposes device connectivity as a flow plus two one-off checks, all read from the active
 * network's capabilities. The flow registers a default-network callback only while it is collected
 * and removes it when collection ends.
 */
package com.example.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Reports connectivity from the system's ConnectivityManager; it contacts no host itself.
 */
class NetworkMonitor(context: Context) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    // Emits the current state, then each change of the default network
    val isOnline: Flow<Boolean> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(true)
            }

            override fun onLost(network: Network) {
                trySend(false)
            }
        }
        // Sent before registering, so a collector gets a value even if no callback fires.
        // distinctUntilChanged then drops the repeat when onAvailable also reports true.
        trySend(checkCurrentConnectivity())
        connectivityManager.registerDefaultNetworkCallback(callback)
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()

    /**
     * False when there is no active network or when the system has no capabilities for it.
     */
    fun checkCurrentConnectivity(): Boolean =
        activeCapabilities()?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    // The system has validated that the active network really reaches the internet
    suspend fun verifyRealInternetAccess(): Boolean {
        // Unlike checkCurrentConnectivity, this counts a network that claims internet but is not
        // validated, such as one behind a captive portal, as offline.
        val capabilities = activeCapabilities() ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    private fun activeCapabilities(): NetworkCapabilities? {
        val network = connectivityManager.activeNetwork ?: return null
        return connectivityManager.getNetworkCapabilities(network)
    }
}

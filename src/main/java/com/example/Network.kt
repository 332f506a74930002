/*
 * Reports connectivity in two ways: a one-shot check of the active network's internet capability,
 * and a flow fed by a default-network callback that stays registered only while the flow is
 * collected.
 */
package com.example

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun isNetworkAvailable(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // No active network, or no capabilities for it, yields false.
    val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

// Emits true when the default network becomes available and false when it is lost.
fun networkStatusFlow(context: Context): Flow<Boolean> = callbackFlow {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // trySend never suspends, since the callback cannot wait, so a value is dropped if the
            // channel buffer is full.
            trySend(true)
        }

        override fun onLost(network: Network) {
            trySend(false)
        }
    }
    connectivityManager.registerDefaultNetworkCallback(callback)
    // awaitClose holds the flow open until collection stops, then unregisters so the callback does
    // not outlive its collector.
    awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
}

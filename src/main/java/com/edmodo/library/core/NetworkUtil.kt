/*
 * Reduces the current connection to one of four codes. It reads the capabilities of the active
 * network from Android M on, and the active network's info on older versions.
 */
package com.edmodo.library.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 * The kind of network the device is on: [NETWORK_NONE], [NETWORK_OTHER], [NETWORK_CELLULAR] or
 * [NETWORK_WIFI].
 */
object NetworkUtil {
    const val NETWORK_NONE = 0
    const val NETWORK_OTHER = 1
    const val NETWORK_CELLULAR = 2
    const val NETWORK_WIFI = 3

    /**
     * Wi-Fi is checked before cellular, so a network with both transports reports NETWORK_WIFI. A
     * network with neither, such as Ethernet, reports NETWORK_OTHER.
     */
    fun getNetworkType(capabilities: NetworkCapabilities?): Int = when {
        capabilities == null -> NETWORK_NONE
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NETWORK_WIFI
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NETWORK_CELLULAR
        else -> NETWORK_OTHER
    }

    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context): Int {
        // Without a connectivity service the answer is NETWORK_NONE.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NETWORK_NONE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // No active network, or no capabilities for it, gives null and so NETWORK_NONE.
            return getNetworkType(manager.activeNetwork?.let { manager.getNetworkCapabilities(it) })
        }
        // On older versions, a network that is present but not connected counts as none.
        val info = manager.activeNetworkInfo?.takeIf { it.isConnected } ?: return NETWORK_NONE
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> NETWORK_WIFI
            ConnectivityManager.TYPE_MOBILE -> NETWORK_CELLULAR
            else -> NETWORK_OTHER
        }
    }
}

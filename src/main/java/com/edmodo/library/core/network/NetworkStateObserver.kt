/*
 * One required callback receives every change; the three finer callbacks default to it, with a
 * lost network reported as NETWORK_NONE.
 */
package com.edmodo.library.core.network

import com.edmodo.library.core.NetworkUtil

/**
 * Told of every change of the network, as one of the [NetworkUtil] network types.
 */
interface NetworkStateObserver {
    fun onNetworkStateChanged(networkState: Int)

    fun onAvailable(networkType: Int) = onNetworkStateChanged(networkType)

    fun onLost() = onNetworkStateChanged(NetworkUtil.NETWORK_NONE)

    fun onCapabilitiesChanged(networkType: Int) = onNetworkStateChanged(networkType)
}

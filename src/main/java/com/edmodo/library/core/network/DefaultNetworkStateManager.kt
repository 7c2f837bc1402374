/*
 * Singleton that listens for connectivity changes and fans each callback out to registered
 * observers. init must run first: it stores the application, which the connectivity manager getter
 * and onAvailable both need, and registers this object as the system network callback. Observers
 * sit in a set backed by a WeakHashMap and guarded by explicit locking, so they are held weakly
 * and drop out once collected. Register and unregister lock the set, and every callback dispatches
 * through forEachObserver.
 */
package com.edmodo.library.core.network

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.NetworkUtil
import java.util.Collections
import java.util.WeakHashMap

/**
 * 网络状态管理实体类
 * 监听网络变化并通知已注册的观察者（观察者以弱引用持有）
 */
internal object DefaultNetworkStateManager: ConnectivityManager.NetworkCallback(), INetworkStateManager {
    private lateinit var application: Application
    /**
     * Looked up from the application on every read, so it throws if init has not set application
     * yet.
     */
    private val connectivityManager: ConnectivityManager?
        get() = application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    private val stateObservers = Collections.newSetFromMap(WeakHashMap<NetworkStateObserver, Boolean>())

    private fun forEachObserver(block: (NetworkStateObserver) -> Unit) {
        // Copies under the lock and calls observers outside it, so an observer may register or
        // unregister during dispatch; the contains check skips one removed after the copy was
        // taken.
        val snapshot = synchronized(stateObservers) { stateObservers.toTypedArray() }
        snapshot.forEach {
            if (synchronized(stateObservers) { stateObservers.contains(it) }) block(it)
        }
    }

    override fun init(application: Application) {
        this.application = application

        val connectivityManager = connectivityManager
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            connectivityManager?.registerDefaultNetworkCallback(this)
        else connectivityManager?.registerNetworkCallback(
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build(), this)

        LogUtil.d { "DefaultNetworkStateManager init" }
    }

    override fun release() {
        connectivityManager?.unregisterNetworkCallback(this)
        LogUtil.d { "然而没什么用" }
        synchronized(stateObservers) { stateObservers.clear() }
    }

    override fun registerObserver(observer: NetworkStateObserver?) {
        observer?.let { it ->
            synchronized(stateObservers) {
                LogUtil.d{ "DefaultNetworkManager registerObserver" }
                stateObservers.add(it)
            }
        }
    }

    override fun unregisterObserver(observer: NetworkStateObserver?) {
        observer?.let { it ->
            synchronized(stateObservers) {
                LogUtil.d{ "DefaultNetworkManager unregisterObserver" }
                stateObservers.remove(it)
            }
        }
    }

    override fun onAvailable(network: Network) {
        // No capabilities arrive here, so the type is read from the application context instead of
        // from network.
        val type = NetworkUtil.getNetworkType(application)
        forEachObserver { it.onAvailable(type) }
        LogUtil.d { "开放网络并获取到网络类型(onAvailable)：$type" }
    }

    override fun onLost(network: Network) {
        forEachObserver { it.onLost() }
        LogUtil.d { "网络不可用(onLost)" }
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        val type = NetworkUtil.getNetworkType(networkCapabilities)
        forEachObserver { it.onCapabilitiesChanged(type) }
        LogUtil.d { "网络(onCapabilitiesChanged),获取到网络类型：$type, networkCapabilities:$networkCapabilities" }
    }
}

/*
 * Contract of a network watcher: init starts it with the application, release stops it, and
 * observers come and go through nullable parameters.
 */
package com.edmodo.library.core.network

import android.app.Application

/**
 * Watches the device's network and tells the registered observers of its changes.
 */
internal interface INetworkStateManager {
    fun init(application: Application)

    fun release()

    fun registerObserver(observer: NetworkStateObserver?)

    fun unregisterObserver(observer: NetworkStateObserver?)
}

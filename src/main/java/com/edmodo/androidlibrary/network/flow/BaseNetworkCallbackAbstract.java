package com.edmodo.androidlibrary.network.flow;

import com.edmodo.androidlibrary.network.BaseNetworkCallback;

/**
 * An abstract implementation of {@link com.edmodo.androidlibrary.network.BaseNetworkCallback
 * BaseNetworkCallback} that keeps the interface's default cancel behaviour.
 */
abstract class BaseNetworkCallbackAbstract implements BaseNetworkCallback {

    @Override
    public void onCancel() {
        // Forwards to the interface's default onCancel so the wrappers can call super when they
        // have nothing else to notify.
        BaseNetworkCallback.super.onCancel();
    }
}

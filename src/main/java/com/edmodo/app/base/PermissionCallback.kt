/*
 * Deferred action run after a runtime permission is granted.
 */
package com.edmodo.app.base

/**
 * Runs the action that waited for a runtime permission once the user has granted it.
 */
interface PermissionCallback {
    fun onPermissionGranted()
}

/*
 * A screen keeps one settable callback slot here; null means no permission request is waiting.
 */
package com.edmodo.app.base.activity

import com.edmodo.app.base.PermissionCallback

/**
 * Holds the callback to run when the pending runtime permission request is granted.
 */
interface PermissionHolder {
    var permissionCallback: PermissionCallback?
}

/*
 * Lets a fragment take the activity's key events first; return true to mark the key as consumed.
 */
package com.edmodo.app.base

import android.view.KeyEvent

/**
 * A fragment that wants key events of its activity (the back key) before the activity handles
 * them; the activity offers each key to its fragments until one returns true.
 */
interface OnKeyDownListener {
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean
}

/*
 * Gives fragments a chance to consume back events before the activity handles them. Both the
 * toolbar home button and the hardware back key go through dispatchBackPressed. That method walks
 * the fragment tree depth-first and stops at the first OnKeyDownListener that returns true.
 */
package com.edmodo.app.base.activity

import android.view.KeyEvent
import android.view.MenuItem
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.edmodo.app.base.OnKeyDownListener
import com.edmodo.app.util.DeviceUtil

/**
 * BaseActivity which dispatches back presses to its fragments.
 */
abstract class InternalEventDispatchActivity : InternalCheckSessionActivity() {

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button acts as back: fragments get the first chance, otherwise the keyboard
            // is hidden and a normal back press runs. Either way the item counts as handled.
            android.R.id.home -> if (!dispatchBackPressed()) {
                DeviceUtil.hideVirtualKeyboard(this)
                onBackPressed()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Only the back key is routed to fragments; every other key, and any back press no fragment
     * consumed, goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dispatchBackPressed(keyCode, event)) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Recursive: it is called first with the activity's manager, then with each fragment's child
     * manager.
     */
    protected open fun dispatchBackPressed(keyCode: Int = KeyEvent.KEYCODE_BACK,
                                           event: KeyEvent? = null,
                                           fragmentManager: FragmentManager = supportFragmentManager)
            : Boolean {
        fragmentManager.fragments.forEach { fragment ->
            if (fragment is SupportRequestManagerFragment) {
                // Glide's request-manager fragment is skipped, and its children are not visited.
                return@forEach
            }

            if (fragment is OnKeyDownListener) {
                if (fragment.onKeyDown(keyCode, event)) {
                    return true
                }
            }
            // A parent fragment is asked before its children, and a child can consume the event
            // only if the parent declined.
            val childFragmentManager = fragment.childFragmentManager
            if (dispatchBackPressed(keyCode, event, childFragmentManager)) {
                return true
            }
        }
        return false
    }
}

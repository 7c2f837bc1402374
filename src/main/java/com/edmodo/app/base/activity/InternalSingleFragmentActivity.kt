/*
 * Base activity that keeps one main fragment in the contentFrame container. On creation it asks
 * subclasses for a fragment only when the container is empty, so a fragment the system restored is
 * kept. Replacements go through ActivityExtension in one of three back stack modes.
 */
package com.edmodo.app.base.activity

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.base.ActivityExtension
import com.edmodo.androidlibrary.R as EdmodoCommonR

/**
 * BaseActivity for Activities containing only one main content fragment
 */

abstract class InternalSingleFragmentActivity : InternalPermissionActivity() {

    /**
     * The lambda reads the container on each call, not at registration.
     */
    init {
        // Lets ActivityExtension resolve the main content fragment of this activity.
        ActivityExtension.setMainFragmentDelegateBase { mainContentFragment }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipping when a fragment exists avoids stacking a second one over a restored fragment.
        if (mainContentFragment == null) {
            createMainContentFragment()?.let { replaceMainContentFragment(it) }
        }
    }

    /**
     * Returns null by default, so nothing is added unless overridden.
     */
    protected open fun createMainContentFragment(): Fragment? {
        return null
    }

    @JvmOverloads
    protected fun replaceMainContentFragment(fragment: Fragment?, shouldAddToBackStack: Boolean = false, clearBackStack: Boolean = false) {
        if (fragment == null) {
            return
        }

        // clearBackStack is checked first, so passing true for both clears rather than adds.
        if (clearBackStack) {
            ActivityExtension.replaceFragmentClearBackStack(this, EdmodoCommonR.id.contentFrame, fragment)
        } else if (shouldAddToBackStack) {
            ActivityExtension.replaceFragmentAddToBackStack(this, EdmodoCommonR.id.contentFrame, fragment)
        } else {
            ActivityExtension.replaceFragment(this, EdmodoCommonR.id.contentFrame, fragment)
        }
    }

    protected val mainContentFragment: Fragment?
        get() {
            return ActivityExtension.findFragmentById(this, EdmodoCommonR.id.contentFrame)
        }
}

/*
 * Sets the binding's root as the content view in onCreate, after the superclass has run.
 */
package com.edmodo.app.base.activity

import android.os.Bundle
import androidx.viewbinding.ViewBinding

/**
 * BaseActivity whose content view is described by a view binding.
 */
abstract class InternalViewDescActivity<Binding : ViewBinding> : InternalSingleFragmentActivity() {

    /** The binding of the content view, created on first use by [createBinding]. */
    val binding: Binding by lazy { createBinding() }

    /**
     * Called once, on the first read of binding; the result is kept for the activity's life.
     */
    protected abstract fun createBinding(): Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fragment transactions of super.onCreate run later, when the content view is in place.
        setContentView(binding.root)
    }
}

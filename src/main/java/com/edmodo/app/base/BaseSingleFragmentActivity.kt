/*
 * Supplies the shared single-fragment layout as the content binding of every single-fragment
 * activity.
 */
package com.edmodo.app.base

import androidx.viewbinding.ViewBinding
import com.edmodo.androidlibrary.databinding.SingleFragmentActivityBinding

/**
 * Activity showing one main content fragment under the toolbar; subclasses create the fragment in
 * createMainContentFragment.
 */
abstract class BaseSingleFragmentActivity : BaseActivity<ViewBinding>() {

    /**
     * Returned as a plain ViewBinding, so subclasses see only its root.
     */
    override fun createBinding(): ViewBinding = SingleFragmentActivityBinding.inflate(layoutInflater)
}

/*
 * Base for connector rows, where drawLine receives true when the selected step lies beyond this
 * line.
 */
package com.edmodo.app.page.auth.onboarding

import androidx.viewbinding.ViewBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

abstract class IStepLineViewHolder(binding: ViewBinding) : BaseViewHolder(binding) {

    abstract fun drawLine(pass: Boolean)
}

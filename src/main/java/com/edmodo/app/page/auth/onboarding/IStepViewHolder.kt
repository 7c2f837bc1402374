/*
 * Base for step rows, where bindStep gets a zero-based step index plus selected, first and last
 * flags.
 */
package com.edmodo.app.page.auth.onboarding

import androidx.viewbinding.ViewBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

abstract class IStepViewHolder(binding: ViewBinding) : BaseViewHolder(binding) {

    abstract fun bindStep(step: IStep, index: Int, selected: Boolean, firstStep: Boolean, lastStep: Boolean)
}

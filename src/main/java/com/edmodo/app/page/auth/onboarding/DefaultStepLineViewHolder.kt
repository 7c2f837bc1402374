/*
 * A line holder for the space between steps, used by the default factory; it draws nothing and
 * only logs whether the line is passed.
 */
package com.edmodo.app.page.auth.onboarding

import com.edmodo.androidlibrary.databinding.StepLineListItemBinding
import com.edmodo.library.core.LogUtil

/**
 * Default step line view holder.
 */
class DefaultStepLineViewHolder(
    override val binding: StepLineListItemBinding
) : IStepLineViewHolder(binding) {

    override fun drawLine(pass: Boolean) {
        LogUtil.d { "drawLine: pass = $pass" }
    }
}

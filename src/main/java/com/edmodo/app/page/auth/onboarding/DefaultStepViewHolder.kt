/*
 * Fills one step row from an IStep: a one-based order number, a name shown only for IStep.Default
 * steps, and bold, selected styling for the current step.
 */
package com.edmodo.app.page.auth.onboarding

import android.view.View
import com.edmodo.androidlibrary.databinding.StepViewListItemBinding

/**
 * Default step view holder.
 */
class DefaultStepViewHolder(
    override val binding: StepViewListItemBinding
) : IStepViewHolder(binding) {

    override fun bindStep(step: IStep, index: Int, selected: Boolean, firstStep: Boolean, lastStep: Boolean) {
        // The index is zero-based, so the first step shows 1.
        binding.tvOrder.text = (index + 1).toString()
        binding.tvIndicator.text = (step as? IStep.Default)?.name
        binding.tvIndicator.paint.isFakeBoldText = selected
        binding.tvOrder.isSelected = selected
        binding.tvIndicator.isSelected = selected
        // The connector stubs are hidden at the outer ends of the flow.
        binding.vStartLine.visibility = if (firstStep) View.GONE else View.VISIBLE
        binding.vEndLine.visibility = if (lastStep) View.GONE else View.VISIBLE
    }
}

/*
 * Supplies the view holders that FlowView's adapter needs for step rows and connector rows.
 * Default inflates the step and line bindings and wraps them in the default holders.
 */
package com.edmodo.app.page.auth.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup
import com.edmodo.androidlibrary.databinding.StepLineListItemBinding
import com.edmodo.androidlibrary.databinding.StepViewListItemBinding

interface IStepViewFactory {

    fun createStepViewHolder(parent: ViewGroup): IStepViewHolder

    fun createLineViewHolder(parent: ViewGroup): IStepLineViewHolder

    class Default : IStepViewFactory {

        override fun createStepViewHolder(parent: ViewGroup): IStepViewHolder {
            // Calls the binding's static inflate(LayoutInflater, ViewGroup, Boolean) through
            // reflection, and false leaves attaching to RecyclerView.
            val binding: StepViewListItemBinding = StepViewListItemBinding::class.java
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                .invoke(null, LayoutInflater.from(parent.context), parent, false) as StepViewListItemBinding
            return DefaultStepViewHolder(binding)
        }

        override fun createLineViewHolder(parent: ViewGroup): IStepLineViewHolder {
            // Uses the same reflective inflate call for the line binding.
            val binding: StepLineListItemBinding = StepLineListItemBinding::class.java
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                .invoke(null, LayoutInflater.from(parent.context), parent, false) as StepLineListItemBinding
            return DefaultStepLineViewHolder(binding)
        }
    }
}

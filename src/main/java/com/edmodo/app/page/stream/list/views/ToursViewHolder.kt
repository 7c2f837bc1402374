/*
 * Binds the tours card: sets its collapsed, expanded and completed texts from string resources,
 * feeds the tour list into a TourItemAdapter and forwards item clicks and the close click to an
 * optional OnTourViewHolderClick. One adapter lives as long as the holder and is reused on every
 * bind.
 */
package com.edmodo.app.page.stream.list.views

import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.StreamLayoutToursBinding
import com.edmodo.app.model.datastructure.stream.tours.TourItem
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.getString

class ToursViewHolder(override val binding: StreamLayoutToursBinding) : BaseViewHolder(binding) {
    private val adapter = TourItemAdapter()

    fun bind(list: List<TourItem>?,listener: OnTourViewHolderClick?) {
        with(binding.root) {
            collapsedTitle = context.getString(R.string.get_started_on_edmodo_three_step)
            expandedTitle = context.getString(R.string.get_started_on_edmodo)
            completedTitle = context.getString(R.string.start_edmodo_adventure)
            completedContent = context.getString(R.string.start_edmodo_adventure_tip)
            setOnCloseClickListener(View.OnClickListener { listener?.onCardCloseClick() })
        }

        // The click callback is rebuilt on each bind so clicks reach the latest listener; a null
        // listener makes both clicks do nothing.
        adapter.apply {
            setData(list)
            onItemClick = object : TourItemAdapter.OnItemClick {
                override fun onClickItem(item: TourItem) {
                    listener?.onClickTourItem(item)
                }
            }
        }

        binding.root.setAdapter(adapter)
    }

    interface OnTourViewHolderClick {
        fun onClickTourItem(item: TourItem)

        fun onCardCloseClick()
    }
}

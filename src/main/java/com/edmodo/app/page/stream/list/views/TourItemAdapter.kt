/*
 * Renders a list of TourItem rows, each a titled button with an icon, and shows which tours are
 * completed: a completed row gets a gray disabled outline, a desaturated and disabled icon, and
 * its completed indicator made visible. setData replaces the whole list, and completeTourType
 * marks one tour done in place and redraws. completedCount reports the number of done tours
 * through ExpandableProgressView.ICompletedCount.
 */
package com.edmodo.app.page.stream.list.views

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.TourListItemBinding
import com.edmodo.app.model.datastructure.stream.tours.TourItem
import com.edmodo.app.widget.ExpandableProgressView
import com.edmodo.library.ui.adapter.BaseViewHolder

class TourItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
                        ExpandableProgressView.ICompletedCount {
    /**
     * Never null: setData maps null to an empty list, so the item count and completedCount work
     * before any data arrives.
     */
    private var dataList = listOf<TourItem>()
    var onItemClick: OnItemClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = TourListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TeacherToursItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The guard keeps a bind for a stale position from indexing past the list; the cast holds
        // because onCreateViewHolder only ever creates TeacherToursItemViewHolder.
        if (position < dataList.size) {
            (holder as TeacherToursItemViewHolder).bind(dataList[position], onItemClick)
        }
    }

    override fun getItemCount(): Int = dataList.size

    fun setData(list: List<TourItem>?) {
        dataList = if (list == null || list.isEmpty()) emptyList() else list

        notifyDataSetChanged()
    }

    fun completeTourType(type: String) {
        // Only the first item whose tourKey matches is marked; an unknown type changes nothing and
        // triggers no refresh. The item object is mutated, so any other holder of the same
        // TourItem sees it as completed too.
        dataList.find {
            it.tourKey == type
        }?.let {
            it.tourCompleted = true
            notifyDataSetChanged()
        }
    }

    /**
     * For example, three tours with one marked completed gives 1.
     */
    override fun completedCount(): Int {
        return dataList.count {
            it.tourCompleted
        }
    }

    interface OnItemClick {
        fun onClickItem(item: TourItem)
    }

    class TeacherToursItemViewHolder(override val binding: TourListItemBinding) : BaseViewHolder(binding) {
        fun bind(tourItem: TourItem, onItemClick: OnItemClick?) {
            binding.btnName.text = tourItem.title

            binding.ivIcon.isEnabled = !tourItem.tourCompleted
            binding.ivCompleted.visibility = if (tourItem.tourCompleted) View.VISIBLE else View.GONE

            binding.ivIcon.setImageResource(tourItem.iconResId)

            binding.btnName.setOnClickListener { onItemClick?.onClickItem(tourItem) }

            // Both branches set the background and the colour filter because rows are recycled;
            // without the else branch a reused row would keep a previous item's gray look.
            if (tourItem.tourCompleted) {
                binding.btnName.setBackgroundResource(R.drawable.button_gray_disable_outline)

                val matrix = ColorMatrix()
                matrix.setSaturation(0f) //0 means grayscale

                val filter = ColorMatrixColorFilter(matrix)
                binding.ivIcon.colorFilter = filter
            } else {
                binding.btnName.setBackgroundResource(R.drawable.button_gray_outline)
                binding.ivIcon.clearColorFilter()
            }
        }
    }
}

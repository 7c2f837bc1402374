/*
 * Holds search keywords newest first, capped at eight, and binds each one to a row. A row tap goes
 * to whichever listener is set at the moment of the tap, so a listener set after the rows are
 * created still applies.
 */
package com.edmodo.library.ui.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.library.ui.adapter.EdmBaseRecyclerAdapter
import com.edmodo.library.ui.databinding.EdmListItemSearchCandidateBinding

internal class CandidateAdapter : EdmBaseRecyclerAdapter<String>() {

    private var mOnItemSelectListener: CandidateView.OnItemSelectedListener? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CandidateHolder {
        val binding = EdmListItemSearchCandidateBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CandidateHolder(binding) {
            mOnItemSelectListener?.onItemSelected(it)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        (holder as CandidateHolder)
            .setKeyword(list[position])
    }

    fun setOnItemSelectedListener(listener: CandidateView.OnItemSelectedListener?) {
        mOnItemSelectListener = listener
    }

    fun addKeyword(keyword: String?) {
        // A null keyword changes nothing. With a full list of eight, re-adding an existing keyword
        // just moves it to index 0. A new keyword makes nine entries, and the oldest, now at index
        // 8, is dropped.
        if (keyword != null) {
            // 删除相同的关键字
            list.remove(keyword)
            // 添加新关键字
            list.add(0, keyword)
            // 保持最多8个关键字
            if (itemCount > MAX_KEYWORD_SIZE) {
                list.removeAt(MAX_KEYWORD_SIZE)
            }
            notifyDataSetChanged()
        }
    }

    companion object {
        private const val MAX_KEYWORD_SIZE = 8
    }
}

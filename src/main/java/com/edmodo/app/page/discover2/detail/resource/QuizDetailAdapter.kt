/*
 * Builds and binds the rows of the quiz detail list, whose items are QuizDetailFragment.Data
 * wrappers rather than bare resources. The detail header is made through
 * QuizDetailHeaderViewHolder.create, and other types go to BaseDetailAdapter. Only header rows
 * with a Data item are bound.
 */
package com.edmodo.app.page.discover2.detail.resource

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener
import com.edmodo.app.page.discover.resource.QuizDetailFragment

class QuizDetailAdapter(private val mViewHolderListener: DiscoverResourceViewHolderListener) :
    BaseDetailAdapter<QuizDetailFragment.Data?>() {

    override fun onCreateItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == TYPE_HEADER_DETAIL) {
            viewHolder = QuizDetailHeaderViewHolder.create(parent, mViewHolderListener)
        } else {
            viewHolder = super.onCreateItemViewHolder(parent, viewType)
        }
        return viewHolder
    }

    /**
     * Rows with any other item or holder are left as they were created.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getRealItem(position)
        if ((item is QuizDetailFragment.Data) && (holder is QuizDetailHeaderViewHolder)) {
            holder.setItem(item)
        }
    }
}

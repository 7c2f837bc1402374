/*
 * Shows each UserInterest as a button that toggles its selection. Each view holder keeps the
 * interest it last bound, and a click flips that interest's isSelectedOnPage flag and copies it
 * onto the button's selected state, so the choice is stored on the item itself.
 */
package com.edmodo.app.page.stream.hashtag

import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.topics.UserInterest
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class SelectInterestAdapter : BaseRecyclerAdapter<UserInterest>()  {


    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            SelectInterestViewHolder(ViewUtil.inflateView(SelectInterestViewHolder.LAYOUT_ID, parent))

    /**
     * Assumes every item view is a SelectInterestViewHolder, which onCreateItemViewHolder always
     * creates.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SelectInterestViewHolder).setData(getItem(position))
    }

    class SelectInterestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)  {
        private val mButton: Button
        private var mUserInterest: UserInterest? = null
        init {
            mButton = itemView.findViewById(R.id.button)
            // Changes the bound item itself, so the selection survives recycling and rebinding.
            mButton.setOnClickListener {
                // Does nothing when the holder has never been bound to an interest.
                mUserInterest?.apply {
                    isSelectedOnPage = !isSelectedOnPage
                    mButton.isSelected = isSelectedOnPage
                }
            }
        }

        fun setData(interest: UserInterest?) {

            // A null interest leaves the holder showing its previous interest, and clicks still
            // toggle that earlier item.
            interest?.apply {
                mUserInterest = this
                mButton.text = categoryName
                mButton.isSelected = isSelectedOnPage
            }

        }

        companion object {
            val LAYOUT_ID = R.layout.select_interest_item
        }
    }
}

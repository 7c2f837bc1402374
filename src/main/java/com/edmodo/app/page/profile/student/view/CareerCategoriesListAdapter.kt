/*
 * Shows career categories in a RecyclerView, one row each with an icon and a title, and reports
 * row taps to a listener. The adapter inflates the holder's row layout and gives every holder the
 * same listener. Binding passes the item at a position to the holder, which keeps it. A tap then
 * reports whichever category the row was last bound to, and that may be null.
 */
package com.edmodo.app.page.profile.student.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.profile.CareerCategory
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.ui.util.ImageUtil

class CareerCategoriesListAdapter(private val mListener: CareerCategoryViewHolder.CareerCategoryViewHolderListener) :
    BaseRecyclerAdapter<CareerCategory>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View =
            LayoutInflater.from(parent.context).inflate(CareerCategoryViewHolder.LAYOUT_ID, parent, false)
        return CareerCategoryViewHolder(v, mListener)
    }

    override fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val category: CareerCategory? = getItem(position)
        // The cast holds because onCreateItemViewHolder only builds this holder type; any other
        // holder reaching here would throw ClassCastException.
        val holder: CareerCategoryViewHolder = viewHolder as CareerCategoryViewHolder
        holder.setCareerCategory(category)
    }

    class CareerCategoryViewHolder(v: View, listener: CareerCategoryViewHolderListener) :
        RecyclerView.ViewHolder(v) {

        private val mIconImageView: ImageView = v.findViewById(R.id.imageviewCareerCategoryIcon)
        private val mTitleTextView: TextView = v.findViewById(R.id.textviewCareerCategoryTitle)

        /**
         * Rebound on every bind so the click handler, attached once in init, reads the category
         * the recycled row shows now rather than the one it had when created.
         */
        private var mCareerCategory: CareerCategory? = null

        init {
            // Passes the stored value unchecked, so the listener can receive null when the row was
            // bound to a null item.
            v.setOnClickListener { listener.onCareerCategoryClick(mCareerCategory) }
        }

        fun setCareerCategory(category: CareerCategory?) {
            this.mCareerCategory = category

            // Covers a null category as well as a null or empty URL; for example, a category with
            // largeAvatarUrl "" takes the else branch.
            if (!category?.largeAvatarUrl.isNullOrEmpty()) {
                ImageUtil.loadImage(mIconImageView.context, category?.largeAvatarUrl, 0, ImageView.ScaleType.FIT_CENTER, mIconImageView)
            } else {
                // Clearing stops a recycled row from keeping the previous category's icon.
                mIconImageView.setImageDrawable(null)
            }

            mTitleTextView.text = category?.title
        }

        companion object {
            /**
             * Shared with the adapter so inflation and the findViewById lookups above use the same
             * layout.
             */
            val LAYOUT_ID = R.layout.profile_career_category_list_item
        }

        interface CareerCategoryViewHolderListener {
            fun onCareerCategoryClick(careerCategory: CareerCategory?)
        }
    }
}

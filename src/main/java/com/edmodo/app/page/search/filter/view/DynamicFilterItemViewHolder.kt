/*
 * Binds one facet row: an indent by level, a checkbox, a title and a fold arrow. A click on the
 * checkbox changes the facet's check state. A click on the title or arrow toggles folding for a
 * facet with children, and acts like a checkbox click for a facet without them. Both paths do
 * nothing for unavailable facets and report to the listener, which the adapter uses to update
 * ancestors and redraw.
 */
package com.edmodo.app.page.search.filter.view

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.search.SearchFilter
import com.edmodo.app.page.search.fragment.ICheckChangeListener

class DynamicFilterItemViewHolder(
        itemView: View,
        private val mCheckListener: ICheckChangeListener
) : RecyclerView.ViewHolder(itemView) {

    private val mSpace = itemView.findViewById<View>(R.id.vSpace)
    private val mCheckbox = itemView.findViewById<CheckBox>(R.id.cbSelected)
    private val mTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private val mIvArrow = itemView.findViewById<ImageView>(R.id.ivArrow)

    private var mFacets: SearchFilter.Facets? = null

    init {
        // The CheckBox has already toggled itself when this runs, so onCheckClick reads the new
        // state.
        mCheckbox.setOnClickListener {
            if (mFacets?.available == true) {
                onCheckClick()
            }
        }
        val textClick = View.OnClickListener {
            if (mFacets?.available == true) {
                val facets = mFacets!!
                if (!facets.facets.isNullOrEmpty()) {
                    facets.fold = !facets.fold
                    mCheckListener.onFoldChange(facets)
                } else {
                    // A title click does not toggle the box, so the box is flipped here before the
                    // shared path runs.
                    mCheckbox.isChecked = !mCheckbox.isChecked
                    onCheckClick()
                }
            }
        }
        mIvArrow.setOnClickListener(textClick)
        mTitle.setOnClickListener(textClick)
    }

    private fun onCheckClick() {
        val isChecked = mCheckbox.isChecked
        // The facet and its children take the box's state before the listener updates the
        // ancestors.
        mFacets?.active = isChecked
        mFacets?.setChildrenActive(isChecked)
        mCheckListener.onCheckChange(mFacets, isChecked)
    }

    fun setData(facets: SearchFilter.Facets) {
        mFacets = facets
        mTitle.text = facets.name

        val color = if (facets.available) {
            mCheckbox.isEnabled = true
            itemView.resources.getColor(R.color.black)
        } else {
            mCheckbox.isEnabled = false
            itemView.resources.getColor(R.color.navigation_tab_text_inactive)
        }
        mTitle.setTextColor(color)

        val params = mSpace.layoutParams
        // The indent grows by 40 pixels per level, so level 2 gives 80.
        params.width = facets.lev * 40
        mCheckbox.isChecked = facets.active
        mSpace.layoutParams = params

        // Shows the arrow only for a folded facet that has children.
        if (facets.facets.isNullOrEmpty() || !facets.fold) {
            mIvArrow.visibility = View.GONE
        } else {
            mIvArrow.visibility = View.VISIBLE
        }
    }
}

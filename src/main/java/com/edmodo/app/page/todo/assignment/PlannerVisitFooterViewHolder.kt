/*
 * Footer row whose visit-planner text forwards clicks to the given listener; setPadding lets the
 * caller change the row's padding.
 */
package com.edmodo.app.page.todo.assignment

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R

/**
 * Footer row to click and go to visit planner
 */

class PlannerVisitFooterViewHolder(itemView: View, mListener: View.OnClickListener?) : RecyclerView.ViewHolder(itemView) {

    private var mTvVisitPlanner: TextView = itemView.findViewById(R.id.tvVisitPlanner)

    init {
        mTvVisitPlanner.setOnClickListener(mListener)
    }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        itemView.setPadding(left, top, right, bottom)
    }
}

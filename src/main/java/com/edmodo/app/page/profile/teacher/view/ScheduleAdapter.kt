/*
 * Lists class schedule entries as rows of subject, hours and location. setList replaces the data
 * set, drops null entries and redraws all rows. Each ScheduleViewHolder looks up its three text
 * views once when created, and setData fills them for the bound entry.
 */
package com.edmodo.app.page.profile.teacher.view

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.profile.ClassSchedule

internal class ScheduleAdapter : RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder>() {
    /**
     * Owned by the adapter and changed only through setList, so getItemCount always matches what
     * onBindViewHolder indexes.
     */
    private val mDataSet: MutableList<ClassSchedule> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.class_schedule_item, parent, false)
        return ScheduleViewHolder(view)
    }

    override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int) {
        holder.setData(mDataSet[position])
    }

    override fun getItemCount(): Int {
        return mDataSet.size
    }

    fun setList(list: List<ClassSchedule>?) {
        mDataSet.clear()
        // A null list leaves the adapter empty.
        mDataSet.addAll(list?.filterNotNull() ?: emptyList())
        notifyDataSetChanged()
    }

    class ScheduleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mTitleTextView: TextView
        private val mHoursTextView: TextView
        private val mLocationTextView: TextView

        /**
         * The views are found once here, so binding a recycled holder needs no further lookups.
         */
        init {
            mTitleTextView = itemView.findViewById(R.id.titleTextView)
            mHoursTextView = itemView.findViewById(R.id.hoursTextView)
            mLocationTextView = itemView.findViewById(R.id.locationTextView)
        }

        fun setData(schedule: ClassSchedule) {
            mTitleTextView.text = schedule.subject
            mHoursTextView.text = schedule.hours
            mLocationTextView.text = schedule.location
        }

        fun setIsHeader(isHeader: Boolean) {
            // Only true changes the typeface, setting all three views to bold; false leaves
            // whatever typeface they already have.
            if (isHeader) {
                mTitleTextView.setTypeface(null, Typeface.BOLD)
                mHoursTextView.setTypeface(null, Typeface.BOLD)
                mLocationTextView.setTypeface(null, Typeface.BOLD)
            }
        }
    }
}

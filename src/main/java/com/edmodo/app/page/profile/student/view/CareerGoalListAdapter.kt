/*
 * Lists career goals in a RecyclerView, each row with a title, a description and an icon. The icon
 * comes from one image URL given to the adapter, so every row loads the same picture. The adapter
 * passes that URL and a shared listener into each holder it creates. Binding hands the goal at the
 * position to the holder. A tap reports the bound goal only when one is set.
 */
package com.edmodo.app.page.profile.student.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.profile.CareerGoal
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.ui.util.ImageUtil

/**
 * mImageUrl is fixed for the adapter's lifetime and copied into every holder; it does not change
 * per item.
 */
class CareerGoalListAdapter(
    private val mImageUrl: String?,
    private val mListener: CareerGoalViewHolder.CareerGoalViewHolderListener
) : BaseRecyclerAdapter<CareerGoal?>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View =
            LayoutInflater.from(parent.context).inflate(CareerGoalViewHolder.LAYOUT_ID, parent, false)
        return CareerGoalViewHolder(v, mImageUrl, mListener)
    }

    override fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The item type is CareerGoal?, so goal may be null and is passed on as is.
        val goal = getItem(position)
        val holder = viewHolder as CareerGoalViewHolder
        holder.setCareerGoal(goal)
    }

    class CareerGoalViewHolder(
        v: View,
        private val mImageUrl: String?,
        listener: CareerGoalViewHolderListener
    ) : RecyclerView.ViewHolder(v) {
        private val mIconImageView: ImageView = v.findViewById(R.id.ivCareerGoal)
        private val mTitleTextView: TextView = v.findViewById(R.id.tvCareerGoalTitle)
        private val mDescriptionTextView: TextView = v.findViewById(R.id.tvCareerGoalDesc)

        private var mCareerGoal: CareerGoal? = null

        init {
            v.setOnClickListener {
                // A row bound to a null goal ignores taps, so onCareerGoalClick never gets null
                // from here even though its parameter allows it.
                mCareerGoal?.let {
                    listener.onCareerGoalClick(it)
                }
            }
        }

        fun setCareerGoal(career: CareerGoal?) {
            this.mCareerGoal = career

            // Runs on every bind with the same URL, whatever career holds.
            ImageUtil.loadImage(mIconImageView.context, mImageUrl, 0, ImageView.ScaleType.FIT_CENTER, mIconImageView)

            // A null goal or null fields pass null to setText, which shows empty text.
            mTitleTextView.setText(career?.title)
            mDescriptionTextView.setText(career?.description)
        }

        interface CareerGoalViewHolderListener {
            fun onCareerGoalClick(careerGoal: CareerGoal?)
        }

        companion object {
            val LAYOUT_ID = R.layout.profile_career_goal_list_item
        }
    }
}

/*
 * Shows learning styles in a RecyclerView, each row with an icon, a type name and a description.
 * Each holder is given the adapter's listener. Binding stores the style so a later tap reports the
 * row's current item. Taps on rows with no style are dropped.
 */
package com.edmodo.app.page.profile.student.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.profile.LearningStyle
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.ui.util.ImageUtil

class LearningStyleListAdapter(private val mListener: LearningStyleViewHolder.LearningStyleViewHolderListener) :
    BaseRecyclerAdapter<LearningStyle>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates the row layout directly rather than through a holder constant, so this id must
        // match the views looked up in LearningStyleViewHolder.
        val v: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.profile_learning_style_list_item, parent, false)
        return LearningStyleViewHolder(v, mListener)
    }

    override fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val style: LearningStyle? = getItem(position)
        // Safe only because onCreateItemViewHolder creates nothing but LearningStyleViewHolder.
        val holder: LearningStyleViewHolder = viewHolder as LearningStyleViewHolder
        holder.setLearningStyle(style)
    }

    class LearningStyleViewHolder(v: View, listener: LearningStyleViewHolderListener) :
        RecyclerView.ViewHolder(v) {

        private val mIconImageView: ImageView = v.findViewById(R.id.ivLearningStyle)
        private val mNameTextView: TextView = v.findViewById(R.id.tvLearningStyleName)
        private val mDescriptionTextView: TextView = v.findViewById(R.id.tvLearningStyleDesc)

        /**
         * Updated on each bind so the click handler set in init reports the style the recycled row
         * currently shows.
         */
        private var mLearningStyle: LearningStyle? = null

        init {
            v.setOnClickListener {
                // With no bound style the tap does nothing, so the listener never receives null
                // from this holder.
                mLearningStyle?.let { learningStyle -> listener.onLearningStyleClick(learningStyle) }
            }
        }

        fun setLearningStyle(style: LearningStyle?) {
            this.mLearningStyle = style
            // When the style or its image is null no load happens and the ImageView keeps whatever
            // it last showed.
            style?.learningStyleImage?.let {
                ImageUtil.loadImage(
                    mIconImageView.context,
                    it, 0,
                    ImageView.ScaleType.FIT_CENTER, mIconImageView
                )
            }

            // A null style sets both texts to null, which shows them empty.
            mNameTextView.text = style?.type
            mDescriptionTextView.text = style?.description
        }

        interface LearningStyleViewHolderListener {
            fun onLearningStyleClick(learningStyle: LearningStyle?)
        }
    }
}

/*
 * Shows one discover video in a list row and reports taps on it. The init block finds the cover,
 * title, subject and grade views and attaches a BottomSaveAndShareViewHolder to the same row.
 * setItem then stores the item and fills those views. A tap on the row hands the stored item to
 * the listener.
 */
package com.edmodo.app.page.discover.video

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.page.discover.BottomSaveAndShareViewHolder
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener
import com.edmodo.app.util.ViewUtil
import com.edmodo.library.ui.util.ImageUtil

@Deprecated("If Discover v2 is available, this can be deleted")
class VideoViewHolder private constructor(
        itemView: View,
        listener: DiscoverResourceViewHolderListener?)
    : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(parent: ViewGroup,
                   listener: DiscoverResourceViewHolderListener?): VideoViewHolder {
            return VideoViewHolder(
                    ViewUtil.inflateView(R.layout.list_item_collection_video, parent),
                    listener)
        }
    }

    /**
     * Holds the last item given to setItem; the click handler reads it, so a tap reports whatever
     * was bound most recently.
     */
    private var mVideo: DiscoverSingleResource? = null
    private val mViewHolderListener: DiscoverResourceViewHolderListener?

    private var mIvCover: ImageView? = null
    private var mTvTitle: TextView? = null
    private var mTvName: TextView? = null
    private var mTvGrade: TextView? = null

    private var mSaveAndShareViewHolder: BottomSaveAndShareViewHolder? = null

    init {
        mViewHolderListener = listener
        mIvCover = itemView.findViewById(R.id.ivCover)
        mTvTitle = itemView.findViewById(R.id.tvTitle)
        mTvName = itemView.findViewById(R.id.tvName)
        mTvGrade = itemView.findViewById(R.id.tvGrade)
        mSaveAndShareViewHolder = BottomSaveAndShareViewHolder(itemView, mViewHolderListener)

        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onItemClick()
            }
        })
    }

    fun setItem(video: DiscoverSingleResource?) {
        // The item is stored before the checks below. A video with null content is still reported
        // on tap, while a null video makes taps do nothing. Both early returns leave the views
        // showing their previous values.
        mVideo = video

        if (mVideo == null) {
            return
        }

        val content = mVideo?.content
        if (content == null) {
            return
        }

        // Content only gates this step. The cover, subject and grade text come straight from the
        // item, and only the title is read from content.
        if (mIvCover != null) {
            ImageUtil.loadTopCornerImage(itemView.context, mVideo?.thumbnailUrl,
                    R.drawable.default_image_top_corner_preview_gray, mIvCover!!)
        }
        if (mTvTitle != null) {
            mTvTitle?.text = mVideo?.content?.title
        }
        if (mTvName != null) {
            mTvName?.text = mVideo?.subjectStr
        }
        if (mTvGrade != null) {
            mTvGrade?.text = mVideo?.gradeStr
        }
        if (mSaveAndShareViewHolder != null) {
            // mVideo was checked for null above, so this assertion holds.
            mSaveAndShareViewHolder?.setItem(mVideo!!)
        }
    }

    private fun onItemClick() {
        val video = mVideo
        // Nothing is reported when either the item or the listener is null.
        if (video != null && mViewHolderListener != null) {
            mViewHolderListener.onItemClick(video)
        }
    }
}

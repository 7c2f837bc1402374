/*
 * Binds the header row of the collection detail list: cover image, name, five-line expandable
 * description and, for teachers only, a useful-count view with feedback. Views are looked up once
 * in `init` and kept as nullable fields, so every use goes through a safe call. Instances come
 * only from `create`, which inflates the detail item layout into the parent.
 */
package com.edmodo.app.page.discover2.detail.collection

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.discover.collection.CollectionFindUsefulCountView
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.ExpandableTextView
import com.edmodo.library.ui.util.ImageUtil

/**
 * Package: com.edmodo.app.page.discover2.detail.collection
 */
class CollectionDetailViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Nullable because `findViewById` returns null when an id is missing from the inflated layout.
     */
    private val mIvCover: ImageView?
    private val mTvName: TextView?
    private val mFindUsefulCountView: CollectionFindUsefulCountView?
    private val mTvDescription: ExpandableTextView?

    init {
        mIvCover = itemView.findViewById(R.id.ivCover)
        mTvName = itemView.findViewById(R.id.tvName)
        mFindUsefulCountView = itemView.findViewById(R.id.findUsefulCountView)
        mTvDescription = itemView.findViewById(R.id.tvDescription)
        // The description starts collapsed to at most five lines.
        mTvDescription?.setMaxLines(5)
    }


    fun setItem(discoverCollection: DiscoverCollection?) {
        // A null collection leaves the views untouched, so a recycled holder keeps whatever it
        // showed before.
        if (discoverCollection == null) {
            return
        }
        mIvCover?.apply {
            // Cover is cropped to fill the view, with the gray top-corner drawable passed as the
            // default image.
            ImageUtil.loadImage(mIvCover.getContext(), discoverCollection.imageUrl, R.drawable.default_image_top_corner_preview_gray, ImageView.ScaleType.CENTER_CROP, mIvCover)
        }
        mTvName?.apply {
            setText(discoverCollection.name)
        }
        // The useful-count view is shown only for teachers and hidden with GONE for everyone
        // else. Because both branches set visibility, a recycled holder never keeps a stale state.
        if (Session.getCurrentUserType() == User.TYPE_TEACHER) {
            mFindUsefulCountView?.apply {
                setVisibility(View.VISIBLE)
            }
            mFindUsefulCountView?.apply {
                // Feeds the collection's feedback into the count view for display.
                showFeedbackUser(discoverCollection.feedback)
            }
            mFindUsefulCountView?.apply {
                setFindUsefulCountTextViewColor(R.color.gray32)
            }
        } else {
            mFindUsefulCountView?.apply {
                setVisibility(View.GONE)
            }
        }
        mTvDescription?.apply {
            setText(discoverCollection.longDescription)
        }
    }

    companion object {

        fun create(parent: ViewGroup): CollectionDetailViewHolder {
            // The constructor is private, so this is the only way to build a holder.
            val viewHolder = CollectionDetailViewHolder(ViewUtil.inflateView(R.layout.list_item_discover_collection_detail, parent))
            return viewHolder
        }
    }

}

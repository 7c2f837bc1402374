/*
 * Shows a list of Badge items in a RecyclerView. BadgeListAdapter inflates one badge_list_item row
 * per item and hands the item at each position to a private view holder. The holder finds its four
 * views once, when it is created. On each bind it picks an overlay drawable and placeholder by the
 * badge's ownerType, loads the badge image, then sets the title and description text.
 */
package com.edmodo.app.page.profile.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.oneapi.Badge
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.ui.util.ImageUtil

/**
 * getItem and the listener callback come from BaseRecyclerAdapter; this class adds only how rows
 * are created and bound.
 */
class BadgeListAdapter(callback: BaseRecyclerAdapter.BaseRecyclerAdapterListener) : BaseRecyclerAdapter<Badge>(callback) {
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is still
        // passed so the row's layout params are resolved against it.
        val itemView = LayoutInflater.from(parent.context).inflate(BadgeListViewHolder.ITEM_LAYOUT_ID, parent, false)
        return BadgeListViewHolder(itemView)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null item skips binding, so the row's views keep whatever they last showed. The cast
        // holds because onCreateItemViewHolder only ever creates BadgeListViewHolder.
        getItem(position)?.let { (holder as BadgeListViewHolder).showBadge(it) }
    }


    /**
     * Caches the row's views so that each bind runs no findViewById lookups.
     */
    private class BadgeListViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val mBadgeImageView: ImageView
        private val mBadgeOverlayImageView: ImageView
        private val mTitleTextView: TextView
        private val mDescriptionTextView: TextView

        init {
            mBadgeImageView = v.findViewById(R.id.imageviewBadge)
            mBadgeOverlayImageView = v.findViewById(R.id.imageviewBadgeOverlay)
            mTitleTextView = v.findViewById(R.id.textviewTitle)
            mDescriptionTextView = v.findViewById(R.id.textviewDescription)
        }

        fun showBadge(badge: Badge) {
            val context = mBadgeOverlayImageView.context
            val imageUrl = badge.imageUrl
            // ownerType 0 and 2 both use the system overlay and default drawable, and 1 uses the
            // district pair. Any other value sets neither image view.
            when (badge.ownerType) {
                0 -> {
                    // The overlay is set straight from resources. The badge image goes through
                    // ImageUtil.loadImage, with the default drawable of the same kind and
                    // FIT_CENTER scaling.
                    mBadgeOverlayImageView.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.system_badge_overlay
                        )
                    )
                    ImageUtil.loadImage(
                        context,
                        imageUrl,
                        R.drawable.system_badge_default,
                        ImageView.ScaleType.FIT_CENTER,
                        mBadgeImageView
                    )
                }
                1 -> {
                    mBadgeOverlayImageView.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.district_badge_overlay
                        )
                    )
                    ImageUtil.loadImage(
                        context,
                        imageUrl,
                        R.drawable.district_badge_default,
                        ImageView.ScaleType.FIT_CENTER,
                        mBadgeImageView
                    )
                }
                2 -> {
                    mBadgeOverlayImageView.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.system_badge_overlay
                        )
                    )
                    ImageUtil.loadImage(
                        context,
                        imageUrl,
                        R.drawable.system_badge_default,
                        ImageView.ScaleType.FIT_CENTER,
                        mBadgeImageView
                    )
                }
            }
            // Title and description are set for every ownerType, including values that no branch
            // handles.
            mTitleTextView.text = badge.title
            mDescriptionTextView.text = badge.description
        }

        companion object {
            /**
             * Used by onCreateItemViewHolder, so the inflated layout and the ids looked up in init
             * stay paired.
             */
            val ITEM_LAYOUT_ID = R.layout.badge_list_item
        }
    }
}

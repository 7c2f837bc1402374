/*
 * Shows one publisher search result in a list row and handles taps on the row and on its follow
 * button. setData stores the bound PageResult and its id in two fields, and both click listeners
 * read those fields, so taps do nothing until setData has run with non-null data. The follow
 * button calls updatePublisherFollowing inside withIO, then sets the model's flag and posts two
 * events. The follow icon in this row is not redrawn here; it changes only when the row is bound
 * again.
 */
package com.edmodo.app.page.search.view

import android.widget.ImageView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.SearchPageResultItemBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.search.PageResult
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.discover.publisher.PublisherDetailsActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.setSuspendOnClickListener
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.context
import com.edmodo.library.ui.util.ImageUtil
import com.edmodo.library.ui.util.UiUtil

class PageResultViewHolder(override val binding: SearchPageResultItemBinding) : BaseViewHolder(binding) {
    /**
     * Zero means no item is bound, and the row click ignores taps while it is zero.
     */
    private var mId = 0L
    private var mPageResult: PageResult? = null

    init {
        itemView.setOnClickListener {
            if (mId != 0L) {
                ActivityUtil.startActivity(itemView.context, PublisherDetailsActivity.createIntent(mId))
            }
        }

        // Already following: open the publisher; otherwise follow it.
        binding.ivFollow.setSuspendOnClickListener {
            // Before setData runs, or after it runs with null, the tap is dropped.
            val page = mPageResult ?: return@setSuspendOnClickListener

            if (page.isFollowing) {
                ActivityUtil.startActivity(itemView.context, PublisherDetailsActivity.createIntent(mId))
                return@setSuspendOnClickListener
            }
            // If this call throws, the lines below are skipped, so the flag stays false and no
            // events are posted.
            withIO {
                OneAPI.getService().updatePublisherFollowing(page.id, true)
            }
            // This changes the shared PageResult object. PublishFollowChanged reaches
            // PageResultsAdapter.onFollowChange, which rebinds the row so the icon and activated
            // state update.
            page.isFollowing = true
            EventBusUtil.post(SubscribeEvent.TopicFollowerChanged())
            EventBusUtil.post(SubscribeEvent.PublishFollowChanged(page.id, page.isFollowing))
        }
    }

    fun setData(data: PageResult?) {
        // Null clears only the fields. The old name, counts and images stay on screen.
        if (data == null) {
            mId = 0
            mPageResult = null
            return
        }
        mPageResult = data
        binding.tvName.text = data.name
        // The follower count is converted to Int to choose the plural form.
        binding.tvFollowerCount.text = Edmodo.getQuantityString(R.plurals.search_page_item_publisher_follower_count, data.followerCount.toInt())
        val avatar = data.avatarUrl
        // A null or empty avatar URL falls back to the default page drawable, which is loaded
        // without the rounded corners used for real avatars.
        if (avatar.isNullOrEmpty()) {
            ImageUtil.loadImage(
                    context, R.drawable.ic_svg_default_page, R.drawable.ic_svg_default_page,
                    ImageView.ScaleType.CENTER_CROP, binding.ivThumb
            )
        } else {
            ImageUtil.loadCornerImage(
                    context, avatar, R.drawable.ic_svg_default_page,
                    ImageView.ScaleType.CENTER_CROP, UiUtil.getDimenInPixels(context, R.dimen.edm_user_avatar_large_size),
                    binding.ivThumb
            )
        }
        mId = data.id
        binding.ivFollow.isActivated = data.isFollowing
        // A checkmark icon shows that the page is already followed, and a plus icon offers to
        // follow it.
        if (data.isFollowing) {
            binding.ivFollow.setImageResource(R.drawable.ic_svg_right_blue)
        } else {
            binding.ivFollow.setImageResource(R.drawable.svg_ic_add_white)
        }

        binding.tvDescription.text = data.description
    }
}

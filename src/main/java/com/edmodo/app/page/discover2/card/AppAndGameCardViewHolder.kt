/*
 * Binds a card for an app or game resource. It shows the creator's name and avatar, the title and
 * a shared thumbnail cell whose action button reads either view-details or play-now. Four click
 * targets (the more icon, the avatar, the title and the whole card) pass the currently bound
 * resource to OnClickCardListener. Call setActionBtnVisible before setItem, because only setItem
 * applies that flag to the thumbnail.
 */
package com.edmodo.app.page.discover2.card

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.Discover2CardAppAndGameBinding
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.util.ImageUtil

class AppAndGameCardViewHolder(
    override val binding: Discover2CardAppAndGameBinding,
    private val onClickCardListener: OnClickCardListener?
) : BaseViewHolder(binding), ISingleResourceCardViewHolder {

    /**
     * Assigned in init, so it is always ready before the first setItem call.
     */
    private lateinit var thumbnailViewHolder: CellThumbnailViewHolder
    private var tvCreatorName: TextView
    private var ivMore: ImageView
    private var ivCreatorAvatar: ImageView
    private var tvTitle: TextView
    /**
     * Read by the click listeners at tap time, so taps always refer to the latest bound resource.
     * While it is null, every tap does nothing.
     */
    private var singleResource: DiscoverSingleResource? = null
    /**
     * Only stored here; it takes effect on the next setItem.
     */
    private var isActionBtnVisible: Boolean = false

    init {
        val view = binding.root
        thumbnailViewHolder = CellThumbnailViewHolder(view, onClickCardListener)
        tvCreatorName = binding.tvCreatorName
        ivMore = binding.ivMore
        ivCreatorAvatar = binding.ivCreatorAvatar
        tvTitle = binding.tvTitle

        // All four listeners follow one pattern: act only when both a listener and a bound
        // resource exist.
        ivMore.setOnClickListener {
            onClickCardListener?.let {
                singleResource?.let { singleResource ->
                    it.onMoreClick(singleResource)
                }
            }
        }

        ivCreatorAvatar.setOnClickListener {
            onClickCardListener?.let {
                singleResource?.let { singleResource ->
                    it.onTypeIconClick(singleResource)
                }
            }
        }

        tvTitle.setOnClickListener {
            onClickCardListener?.let {
                singleResource?.let { singleResource ->
                    it.onTitleClick(singleResource)
                }
            }
        }

        binding.root.setOnClickListener {
            onClickCardListener?.let {
                singleResource?.let { singleResource ->
                    it.onItemClick(singleResource)
                }
            }
        }
    }


    /**
     * The resource is stored before the null check, so setItem(null) disables clicks but leaves
     * the old text and images on screen.
     */
    override fun setItem(singleResource: DiscoverSingleResource?) {
        this.singleResource = singleResource
        if (singleResource == null) return

        thumbnailViewHolder.setItem(singleResource)
        // With no creator, the name and avatar keep the values from the previous binding.
        singleResource.creator?.let {
            tvCreatorName.text = it.name
            ImageUtil.loadUserAvatarImage(ivCreatorAvatar.context, it.avatarUrl, ivCreatorAvatar)
        }
        tvTitle.text = singleResource.title

        // isApp picks the app icon with view-details. Anything else is treated as a game and gets
        // play-now.
        if (isActionBtnVisible) {
            if (singleResource.isApp) {
                thumbnailViewHolder.setActionBtn(
                    R.drawable.ic_svg_app_white,
                    R.string.view_details
                )
            } else {
                thumbnailViewHolder.setActionBtn(
                    R.drawable.ic_svg_game_white,
                    R.string.play_now
                )
            }
        } else {
            thumbnailViewHolder.setActionBtnVisibility(false)
        }
    }

    override fun setActionBtnVisible(isVisible: Boolean) {
        this.isActionBtnVisible = isVisible
    }

    override fun setMoreBtnVisible(isVisible: Boolean) {
        // Unlike the action button flag, this change is applied to the view immediately.
        ivMore.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setCardBackground(drawableResId: Int) {
        itemView.setBackgroundResource(drawableResId)
    }
}

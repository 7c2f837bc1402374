/*
 * Binds one news video item from a publisher and a message, and forwards the item's clicks to the
 * screen's listener. setItem stores the publisher and message and fills the cover, title, avatar,
 * publisher name, age and save/share bar from the message's first video embed. Taps on the cover,
 * title and publisher row read the stored fields when they happen, so they always report the item
 * most recently bound to this recycled holder. Save and share taps go to the listener first, and
 * then send a tracking event only once a publisher has been bound.
 */
package com.edmodo.app.page.discover.nexxgen

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.discover.DiscoverResource
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.discover.BaseShareViewHolder
import com.edmodo.app.page.discover.BottomSaveAndShareViewHolder
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener
import com.edmodo.app.page.discover2.BaseSaveToLibraryViewHolder
import com.edmodo.app.track.TrackDiscover
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.VideoUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.library.ui.util.ImageUtil

/**
 * View holder that holds the layout for a NexxGen news video item.
 *
 * @deprecated If Discover v2 is available, this can be deleted
 */
@Deprecated("If Discover v2 is available, this can be deleted")
class NexxGenNewsVideoViewHolder private constructor(itemView: View,
                                                     private val mViewHolderListener: DiscoverResourceViewHolderListener?) : RecyclerView.ViewHolder(itemView) {

    private var mIvCover: ImageView? = null
    private var mIvIcon: ImageView? = null
    private var mTvTitle: TextView? = null
    private var mTvName: TextView? = null
    private var mTvUpdateTime: TextView? = null

    /**
     * Both stay null until setItem receives a non-null publisher and message, so taps made before
     * binding pass nulls to the listener or do nothing.
     */
    private var mPublisher: DiscoverResource.Publisher? = null
    private var mMessage: Message? = null

    private var mRlPublisher: LinearLayout? = null
    private var mSaveAndShareViewHolder: BottomSaveAndShareViewHolder? = null

    init {
        initView(itemView)
    }

    private fun initView(itemView: View) {
        mIvCover = itemView.findViewById(R.id.ivCover)
        mTvTitle = itemView.findViewById(R.id.tvTitle)
        mRlPublisher = itemView.findViewById(R.id.rlBrand)
        mIvIcon = itemView.findViewById(R.id.ivAppIcon)
        mTvName = itemView.findViewById(R.id.tvName)
        mTvUpdateTime = itemView.findViewById(R.id.tvUpdateTime)

        // The tracking event is sent only if a publisher is bound, and it carries that publisher's
        // userId together with the saved attachable.
        mSaveAndShareViewHolder = BottomSaveAndShareViewHolder(itemView, object : BaseSaveToLibraryViewHolder.SaveToLibraryViewHolderListener {
            override fun onSaveClick(attachable: Attachable?) {
                mViewHolderListener?.onSaveClick(attachable)
                mPublisher?.run {
                    TrackDiscover.VideoSave().send(userId, attachable as Embed)
                }
            }
        }, object : BaseShareViewHolder.ShareViewHolderListener {
            override fun onShareClick(attachable: Attachable?) {
                mViewHolderListener?.onShareClick(attachable)
                mPublisher?.run {
                    // Share tracking happens only when the shared attachable is a Message, and it
                    // reports that message's embed at index 0.
                    if (attachable is Message) {
                        TrackDiscover.VideoShare().send(userId,
                                VideoUtil.getEmbed(attachable, 0))
                    }
                }
            }
        })
        // Listen for click event
        mIvCover?.setOnClickListener { onNexxGenNewsVideoItemClick() }
        mTvTitle?.setOnClickListener { onNexxGenNewsVideoItemClick() }
        // The brand tap passes the bound publisher's userId, and it is ignored until a publisher
        // has been bound.
        mRlPublisher?.setOnClickListener {
            mPublisher?.run {
                mViewHolderListener?.onBrandClick(userId)
            }
        }
    }

    private fun onNexxGenNewsVideoItemClick() {
        mViewHolderListener?.onNexxGenNewsVideoItemClick(mPublisher, mMessage)
    }

    fun setItem(publisher: DiscoverResource.Publisher?,
                message: Message?) {
        // A null argument leaves every view and stored field unchanged, so the holder keeps
        // showing, and reporting clicks for, whatever it held before.
        if (publisher == null || message == null) {
            return
        }

        mMessage = message
        mPublisher = publisher

        // The cover is loaded before the embed check, and its URL is the image of the message's JW
        // Player list at index 0.
        mIvCover?.run {
            ImageUtil.loadTopCornerImage(mIvCover!!.context, getCoverImage(message),
                    R.drawable.default_image_top_corner_preview_gray, this)
        }
        val embed = VideoUtil.getEmbed(message, 0)

        // Title, avatar, name, time and the save/share bar are updated only when the message has
        // an embed at index 0. Without one, these views keep their earlier values while the cover
        // and stored fields are already replaced.
        embed?.run {
            // The second destructuring component of the embed is shown as the title.
            val title = embed.component2()
            mTvTitle?.run {
                setText(title)
            }

            mIvIcon?.run {
                ImageUtil.loadUserAvatarImage(mIvIcon!!.context,
                        publisher.avatarUrl, R.drawable.partner_logo_nexxgen,
                        this, ImageUtil.CircleRadius.SMALL)
            }

            mTvName?.run {
                setText(publisher.name)
            }

            mTvUpdateTime?.run {
                setText(DateUtil.getTimeSinceString(message.createdAt, true))
            }

            mSaveAndShareViewHolder?.run {
                setItem(message)
            }
        }
    }

    /**
     * Returns the image of the first JW Player entry, or null when the message has no such list.
     */
    private fun getCoverImage(message: Message): String? {
        val jwPlayerList = VideoUtil.getJWPlayerList(message, 0)
        return jwPlayerList?.image
    }

    companion object {

        /**
         * Inflates the item layout into the parent's context and wraps it, which is the only way
         * to build this holder.
         */
        fun create(parent: ViewGroup, listener: DiscoverResourceViewHolderListener?): NexxGenNewsVideoViewHolder {
            return NexxGenNewsVideoViewHolder(ViewUtil.inflateView(R.layout.list_item_nexxgeen_news_video, parent), listener)
        }
    }
}

/*
 * Shows a Discover resource or collection shared in a stream message. setItem reads the link from
 * the message, takes a resource or collection id from it and asks DiscoverStreamCardCache for the
 * card. When the answer arrives, a new card view is put inside the FrameLayout container. The
 * holder keeps the current link, and each cache callback draws only if that link still equals the
 * one it was started for. Card clicks pass through the wrapper's listener and become
 * MessageCallback calls; with no callback they do nothing.
 */
package com.edmodo.app.page.stream.views

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.lifecycle.LifecycleOwner
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.discover.DiscoverStreamCardCache
import com.edmodo.app.page.discover2.DiscoverShareHelper
import com.edmodo.app.page.discover2.card.OnClickCardListener
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.util.ViewUtil

class DiscoverCardStreamViewHolder(
        private val mParent: ViewGroup,
        callback: MessageCallback?,
        @StreamConstant.ViewStatus viewStatus: Int
) : BaseMessageViewHolder(ViewUtil.inflateView(LAYOUT_ID, mParent), callback, viewStatus) {

    private val mFlDiscoverCard: FrameLayout = itemView
            .findViewById(R.id.flDiscoverCardContainer)
    /**
     * One wrapper, and so one adapter, serves this holder for its whole life. Its listener
     * forwards thumbnail, title, item and type icon clicks; more clicks are ignored.
     */
    private val mDiscoverStreamCardViewHolderWrapper = DiscoverStreamCardViewHolderWrapper(object : OnClickCardListener {
        override fun onThumbnailClick(discoverSingleResource: DiscoverSingleResource) {
            callback?.let {
                onCardThumbnailClick(discoverSingleResource, callback)
            }
        }

        override fun onTitleClick(discoverCard: IDiscoverCard) {
            callback?.let {
                onCardItemClick(discoverCard, callback)
            }
        }

        override fun onItemClick(discoverCard: IDiscoverCard) {
            callback?.let {
                onCardItemClick(discoverCard, callback)
            }
        }

        override fun onTypeIconClick(discoverSingleResource: DiscoverSingleResource) {
            callback?.let {
                onCardTypeIconClick(discoverSingleResource, callback)
            }
        }

        override fun onMoreClick(discoverCard: IDiscoverCard) {
        }
    })
    /**
     * Link of the item last passed to setItem. Cache results compare against it so that results
     * for an earlier item are dropped.
     */
    private var link: Link? = null

    override fun containsAttachments(): Boolean {
        return false
    }

    override fun containsBodyText(): Boolean {
        return true
    }

    override fun containsImagePreview(): Boolean {
        return false
    }

    /**
     * Only a Link attachable opens link content; any other result of getShareAttachable, including
     * null, is ignored.
     */
    fun onCardThumbnailClick(discoverCard: IDiscoverCard, callback: MessageCallback) {
        when (val attachable = DiscoverShareHelper.getShareAttachable(discoverCard)) {
            is Link -> callback.onLinkContentClick(attachable)
        }
    }

    fun onCardItemClick(discoverCard: IDiscoverCard, callback: MessageCallback) {
        // A collection opens through its share link, as a thumbnail tap would, rather than through
        // onDiscoverItemClick.
        if (discoverCard is DiscoverCollection) {
            onCardThumbnailClick(discoverCard, callback)
        } else {
            callback.onDiscoverItemClick(discoverCard)
        }
    }

    fun onCardTypeIconClick(discoverCard: IDiscoverCard, callback: MessageCallback) {
        when (val attachable = DiscoverShareHelper.getShareAttachable(discoverCard)) {
            is Link -> callback.onLinkBrandClick(attachable)
        }
    }

    override fun setItem(item: Message?) {
        super.setItem(item)

        // Clears the previous card at once, so a recycled view does not show the old item while
        // the new lookup runs.
        if (mFlDiscoverCard.childCount > 0) {
            mFlDiscoverCard.removeAllViews()
        }
        var owner: LifecycleOwner? = null

        // The cache gets a LifecycleOwner only when the view's context is one; otherwise null is
        // passed.
        if (mFlDiscoverCard.context is LifecycleOwner) {
            owner = mFlDiscoverCard.context as LifecycleOwner
        }
        link = DiscoverShareHelper.getDiscoverLink(item)
        var id = DiscoverShareHelper.getDiscoverSingleResourceId(link)
        // The single resource id is tried first, and a positive id returns early, so the
        // collection id is not read. If neither id is above zero, the container stays empty.
        if (id > 0L) {
            fetchDiscoverSingleResource(id, link, owner)
            return
        }

        id = DiscoverShareHelper.getDiscoverCollectionId(link)
        if (id > 0L) {
            fetchDiscoverCollection(id, link, owner)
        }
    }

    private fun fetchDiscoverSingleResource(
            resourceId: Long,
            targetLink: Link?,
            lifecycleOwner: LifecycleOwner?
    ) {
        DiscoverStreamCardCache.getDiscoverSingleResource(resourceId, lifecycleOwner) {
            // Stale result guard: if setItem has since run with a different link, this result is
            // skipped.
            if (link == targetLink) {
                // targetLink is set on the value from javaCopy rather than on the value the cache
                // handed back. A null result gives a null card, which still goes to the wrapper.
                val card = it?.javaCopy()
                card?.targetLink = targetLink
                val viewHolder = mDiscoverStreamCardViewHolderWrapper.getViewHolder(mParent, card)
                // Cleared again because another result may have been added since setItem emptied
                // the container.
                if (mFlDiscoverCard.childCount > 0) {
                    mFlDiscoverCard.removeAllViews()
                }
                mFlDiscoverCard.addView(viewHolder.itemView)
                // Binding uses the card that getViewHolder just made the adapter's only item, so
                // it must follow that call.
                mDiscoverStreamCardViewHolderWrapper.onBindViewHolder(viewHolder)
            }
        }
    }

    private fun fetchDiscoverCollection(
            collectionId: Long,
            targetLink: Link?,
            lifecycleOwner: LifecycleOwner?
    ) {
        DiscoverStreamCardCache.getDiscoverCollection(collectionId, lifecycleOwner) {
            // Same stale link check; the collection goes to the wrapper as received, with no copy
            // or targetLink.
            if (link == targetLink) {
                val viewHolder = mDiscoverStreamCardViewHolderWrapper.getViewHolder(mParent, it)
                if (mFlDiscoverCard.childCount > 0) {
                    mFlDiscoverCard.removeAllViews()
                }
                mFlDiscoverCard.addView(viewHolder.itemView)
                mDiscoverStreamCardViewHolderWrapper.onBindViewHolder(viewHolder)
            }
        }
    }

    companion object {

        @LayoutRes
        val LAYOUT_ID = R.layout.lib_stream_layout_discover_card
    }
}

/*
 * Shows a Discover card inside a FrameLayout for a shared link. setLink clears the container and
 * asks DiscoverStreamCardCache for the resource or collection whose id the link holds. The
 * callback, showCard, inflates and binds a card through the shared wrapper, but only if the holder
 * is still bound to that same link. The holder is built only through create, which supplies the
 * container.
 */
package com.edmodo.app.page.discover2.card

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.page.discover.DiscoverStreamCardCache
import com.edmodo.app.page.discover2.DiscoverShareHelper
import com.edmodo.app.page.stream.views.DiscoverStreamCardViewHolderWrapper

/**
 * Preview, in the composer, of the Discover card a shared link stands for: the resource or
 * collection the link opens is fetched and its card shown; the card takes no clicks here.
 */
class LinkDiscoverCardStreamViewHolder private constructor(
    private val mContainer: FrameLayout
) : RecyclerView.ViewHolder(mContainer) {

    /**
     * Every callback is a no-op, so the card rendered here reacts to no taps.
     */
    private val mCardWrapper = DiscoverStreamCardViewHolderWrapper(object : OnClickCardListener {
        override fun onItemClick(discoverCard: IDiscoverCard) {}
        override fun onMoreClick(discoverCard: IDiscoverCard) {}
        override fun onThumbnailClick(singleResource: DiscoverSingleResource) {}
        override fun onTypeIconClick(singleResource: DiscoverSingleResource) {}
    })

    /**
     * The link most recently bound; showCard compares against it to discard stale results.
     */
    private var mLink: Link? = null

    fun setLink(link: Link?) {
        mLink = link
        // Clears the previous card at once, so a recycled holder does not show an old card while
        // the fetch runs.
        mContainer.removeAllViews()
        // Null when the context is not a LifecycleOwner; it is passed to the cache as it is.
        val owner = mContainer.context as? LifecycleOwner
        val resourceId = DiscoverShareHelper.getDiscoverSingleResourceId(link)
        if (resourceId > 0L) {
            DiscoverStreamCardCache.getDiscoverSingleResource(resourceId, owner) { showCard(link, it) }
        } else {
            DiscoverStreamCardCache.getDiscoverCollection(DiscoverShareHelper.getDiscoverCollectionId(link), owner) {
                showCard(link, it)
            }
        }
    }

    private fun showCard(link: Link?, card: IDiscoverCard) {
        // A fetch that returns after the holder was bound to another link is dropped.
        if (link != mLink) return
        val viewHolder = mCardWrapper.getViewHolder(mContainer, card)
        // Cleared again so that only one card is in the container, even if several callbacks for
        // the same link arrive.
        mContainer.removeAllViews()
        mContainer.addView(viewHolder.itemView)
        mCardWrapper.onBindViewHolder(viewHolder)
    }

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup): LinkDiscoverCardStreamViewHolder {
            val container = FrameLayout(parent.context).apply {
                // The container fills the list's width and wraps its height, so the card decides
                // the row's height.
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return LinkDiscoverCardStreamViewHolder(container)
        }
    }
}

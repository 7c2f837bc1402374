/*
 * Deprecated stream row for a publisher link message. It wraps a PublisherLinkViewHolder bound to
 * the same root view, so the base message parts and the link share one layout. setItem renders the
 * base parts first, then passes the message's publisher link, which may be null, to the inner
 * holder.
 */
package com.edmodo.app.page.stream.views

import com.edmodo.androidlibrary.databinding.LibStreamLayoutPublisherLinkBinding
import com.edmodo.androidlibrary.databinding.ListItemPublisherLinkBinding
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.stream.PublisherLinkViewHolder
import com.edmodo.app.page.stream.detail.MessageCallback

@kotlin.Deprecated("If Discover v2 is available, this can be deleted")
class PublisherLinkStreamViewHolder(
    binding: LibStreamLayoutPublisherLinkBinding,
    callback: MessageCallback?,
    viewStatus: Int) :
    BaseMessageViewHolder(binding.root, callback, viewStatus) {
    /**
     * Binding the link item's binding class to this root means the view ids that binding needs
     * must also exist in this layout.
     */
    private val mPublisherLinkViewHolder: PublisherLinkViewHolder =
        PublisherLinkViewHolder(
            ListItemPublisherLinkBinding.bind(binding.root),
            callback
        )

    public override fun setItem(message: Message?) {
        super.setItem(message)
        mPublisherLinkViewHolder.setLink(message?.publisherLink)
    }

    override fun containsBodyText(): Boolean {
        return true
    }

    override fun containsAttachments(): Boolean {
        return false
    }

    override fun containsImagePreview(): Boolean {
        return false
    }
}

/*
 * Both checks reduce an attachment to one address and ask LinkUtil whether that address is
 * ignored; callers check first and call showError instead of opening the resource.
 */
package com.edmodo.app.page.discover

import android.content.Context
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.LinkUtil

/**
 * Discover resources that are no longer served: a publisher's link or a Discover resource whose
 * address is one of LinkUtil's ignored ones. They stay on screen, and opening one shows the
 * "resource unavailable" dialog instead.
 */
object UnavailableResource {

    @JvmStatic
    fun isUnavailable(attachable: Attachable?): Boolean {
        // A Link counts only when it has a publisher extension; a plain link's address is null
        // here, so it is never unavailable, and any other type is always available.
        val address = when (attachable) {
            is Link -> attachable.linkUrl.takeIf { attachable.publisherExtend != null }
            is DiscoverSingleResource -> attachable.url
            else -> null
        }
        return address != null && LinkUtil.isIgnoreLink(address)
    }

    /**
     * An empty list is available; a single unavailable item makes the whole list unavailable.
     */
    @JvmStatic
    fun isUnavailable(attachables: List<Attachable?>): Boolean = attachables.any { isUnavailable(it) }

    /** Whether the message's publisher link is an unavailable one. */
    @JvmStatic
    fun isUnavailablePublisher(message: Message?): Boolean = isUnavailable(message?.publisherLink)

    @JvmStatic
    fun showError(context: Context?) {
        AlertDialogFactory.showUnavailableResourceDialog(ActivityUtil.getActivity(context))
    }
}

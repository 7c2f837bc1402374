/*
 * Shows a publisher's stream of posts by plugging into StreamFragment's hooks. It uses public
 * sharing with no recipient, no polls and no create-message item. Admin posting follows the
 * session user, and new messages require email verification. Pages are fetched by page number and
 * publisher id, from the cache and from the network service. The id comes from saved state if
 * present, otherwise from the arguments.
 */
package com.edmodo.app.page.discover.publisher

import android.os.Bundle
import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.stream.StreamItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.stream.list.StreamFragment
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.library.core.kotlin.applyArguments

class PublisherStreamFragment : StreamFragment<Parcelable>() {

    override fun getLayoutId() = R.layout.publisher_stream_fragment

    private var publisherId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes priority over the arguments. Both use the STATE_ID key, and a missing
        // key leaves the id at 0.
        var bundle = savedInstanceState
        if (bundle == null) {
            bundle = arguments
        }

        if (bundle != null) {
            publisherId = bundle.getLong(STATE_ID)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored so the id survives recreation even though the arguments are not read once saved
        // state exists.
        outState.putLong(STATE_ID, publisherId)
        super.onSaveInstanceState(outState)
    }

    override fun getRecipient(): BaseRecipient? {
        return null
    }

    override fun isSingleSelectRecipient(): Boolean {
        return false
    }

    override fun shouldIncludeCreateMessageItem(): Boolean {
        return false
    }

    override fun getShareType(): ShareType {
        return ShareType.PUBLIC
    }

    override fun checkPostAsAdmin(): Boolean {
        // Decided from the current session each time it is asked, not fixed when the fragment is
        // created.
        return Session.isCurrentUserAdmin()
    }

    /**
     * An empty stream keeps the normal list view instead of switching to a no-data placeholder.
     */
    override fun showNoDataView() {
        // Use normal view
        showNormalView()
    }

    /**
     * Cached pages use the same page number and publisher id as the network call, so both describe
     * the same page.
     */
    override suspend fun getCachedPageResult(page: Int): PageResult<StreamItem> =
        OneAPI.getCache().getPublisherStreamItems(page, publisherId)

    override suspend fun getPageResult(page: Int): PageResult<StreamItem> =
        OneAPI.getService().getPublisherStreamItems(page, publisherId)

    override fun arePollsAllowed(): Boolean {
        return false
    }

    override fun doesNewMessageRequireEmailVerification(): Boolean {
        return true
    }

    companion object {
        private const val STATE_ID = "id"

        @JvmStatic
        fun newInstance(publisherId: Long) = PublisherStreamFragment().applyArguments {
            putLong(STATE_ID, publisherId)
        }
    }
}

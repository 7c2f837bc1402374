/*
 * Shows one Discover collection as a single-page list: the collection as a header, its sections as
 * rows and, for teachers, a reaction footer. `getPageResult` fetches the collection and its
 * sections at the same time. `modifyData` filters the sections. `onDataAvailable` then attaches
 * the header and footer before handing the sections to the base class, so `mDiscoverCollection` is
 * set before anything binds it. Card, section-header and action-sheet callbacks route taps to
 * other activities or to share flows. `onCreate` reads the collection id and content type from the
 * arguments that `newInstance` writes.
 */
package com.edmodo.app.page.discover2.detail.collection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.discover2.DiscoverHome
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.discover.nexxgen.NexxGenNewsVideoDetailActivity
import com.edmodo.app.page.discover.publisher.PublisherDetailsActivity
import com.edmodo.app.page.discover.publisher.PublisherWebViewActivity
import com.edmodo.app.page.discover.resource.ResourceDetailActivity
import com.edmodo.app.page.discover2.SectionViewHolder
import com.edmodo.app.page.discover2.card.CardMoreActionSheetFragment
import com.edmodo.app.page.discover2.card.OnClickCardListener
import com.edmodo.app.page.discover2.viewall.DiscoverResourceListActivity
import com.edmodo.app.track.TrackDiscoverCollectionDetailsPage
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO

/**
 * Package: com.edmodo.app.page.discover2.detail.collection
 */
class CollectionDetailListFragment : BasePagedFragment<Parcelable, DiscoverHome, CollectionDetailListAdapter>(), OnClickCardListener, CardMoreActionSheetFragment.CardMoreActionListener, SectionViewHolder.OnClickSectionHeaderListener {
    /**
     * Read from the "collection_id" argument in `onCreate`. It stays 0 when the argument is
     * absent, and that 0 is still sent to the API calls and tracking events.
     */
    private var mCollectionId: Long = 0L
    private var mContentType: Int = 0
    /**
     * Set by `getPageResult` from the collection request. It is null until the first load
     * finishes, so the share action taps before then pass null.
     */
    private var mDiscoverCollection: DiscoverCollection? = null

    override fun getLayoutId() = R.layout.discover2_collection_detail_list_fragment

    override fun onViewAllClick(discoverHome: DiscoverHome) {
        discoverHome.apply {
            // The list activity gets the section's title, its query and this page's content type,
            // so "view all" keeps the same content type.
            val intent = DiscoverResourceListActivity.createIntent(getTitleTranslationFallback(), query, mContentType)
            ActivityUtil.startActivity(activity, intent)
        }
    }

    // OnClickCardListener
    override fun onThumbnailClick(singleResource: DiscoverSingleResource) {
        // Only app or game resources open the publisher web view; a thumbnail tap on any other
        // resource does nothing.
        if (singleResource.isApp || singleResource.isGame) {
            ActivityUtil.startActivity(context, PublisherWebViewActivity.createIntent(singleResource.id))
        }
    }

    override fun onItemClick(discoverCard: IDiscoverCard) {
        // Cards other than single resources are ignored on tap.
        if (discoverCard is DiscoverSingleResource) {
            if (discoverCard.isNexxGenNewsVideo) {
                NexxGenNewsVideoDetailActivity.launch(activity, discoverCard.sourceId)
            } else {
                ResourceDetailActivity.openResourceDetailPage(activity, discoverCard)
            }
        }
    }

    override fun onMoreClick(discoverCard: IDiscoverCard) {
        discoverCard.apply {
            // The sheet reports the user's choice back to this fragment, which is its
            // `CardMoreActionListener`.
            CardMoreActionSheetFragment.newInstance(this)
                .apply {
                    setListener(this@CollectionDetailListFragment)
                    showOnResume(this@CollectionDetailListFragment)
                }
        }
    }

    protected override fun createAdapter(): CollectionDetailListAdapter {
        // This fragment serves as both listeners the adapter takes.
        return CollectionDetailListAdapter(this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to 0 for both values.
        mCollectionId = arguments?.getLong("collection_id") ?: 0L
        mContentType = arguments?.getInt("content_type") ?: 0
        // Without this call `onCreateOptionsMenu` is not invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The share entry is inflated only when the current user is a teacher.
        if (Session.getCurrentUserType() == User.TYPE_TEACHER) {
            inflater.inflate(R.menu.menu_more_info, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.getItemId() == R.id.actionMoreInfo) {
            // Shares `mDiscoverCollection`, which is still null if the page has not loaded yet.
            MessageUtil.shareDiscoverCollection(this, mDiscoverCollection, R.string.collection_share)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    suspend override fun getPageResult(page: Int): PageResult<DiscoverHome>? {
        // The whole collection arrives in one response, so only page 1 ever makes requests; later
        // pages return null.
        if (page > 1) {
            return null
        }
        // Both requests start before either is awaited, so they run concurrently and the wait is
        // roughly that of the slower one.
        val discoverCollectionDef = asyncIO { OneAPI.getService().getDiscoverCollectionById(mCollectionId) }
        val discoverHomesDef = asyncIO { OneAPI.getService().getV3DiscoverCollectionPage(mCollectionId) }

        // The collection is stored before the sections are returned, so the header added in
        // `onDataAvailable` receives it.
        mDiscoverCollection = discoverCollectionDef.await()
        return discoverHomesDef.await()
    }


    suspend override fun modifyData(data: List<DiscoverHome>, preData: List<DiscoverHome>, showingData: List<DiscoverHome>, isCache: Boolean, page: Int): List<DiscoverHome> {
        // Entries that `CollectionDataHelper` treats as unknown are dropped before the base class
        // merges the data.
        val filterData = CollectionDataHelper.removeUnknownData(data)
        return super.modifyData(filterData, preData, showingData, isCache, page)
    }

    suspend override fun onDataAvailable(data: List<DiscoverHome>, preData: List<DiscoverHome>, isCache: Boolean, page: Int) {
        // Header and teacher-only footer are attached before the base call so they appear with the
        // sections on the same delivery.
        adapter.addHeaderItemDirectly(CollectionDetailListAdapter.HEADER_COLLECTION, mDiscoverCollection)
        if (Session.isTeacher()) {
            adapter.addFooterItemDirectly(CollectionDetailListAdapter.FOOTER_REACTION, mDiscoverCollection)
        }
        super.onDataAvailable(data, preData, isCache, page)
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, not only the first display.
        TrackDiscoverCollectionDetailsPage.DiscoverResourceDetailsPageDisplay().send(type = "COLLECTION", id = mCollectionId)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the message-compose result is handled here; every other request code goes to the
        // base class.
        if (requestCode != Code.MESSAGE_COMPOSE) {
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A share-success snackbar with the sent message is shown; cancelled or data-less
                // results show nothing.
                val msg = data.getParcelableExtra<Message>("message")
                MessageUtil.showShareSuccessSnackBar(activity, view, msg)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        TrackDiscoverCollectionDetailsPage.DiscoverBackBtnClick().send(type = "COLLECTION", id = mCollectionId)
    }

    override fun onShareTo(discoverCard: IDiscoverCard?) {
        // The tracking event fires only when the shared card is a collection, and it reports this
        // page's collection id rather than the card's own id.
        MessageUtil.shareResource(discoverCard as Attachable?, this)
        if (discoverCard is DiscoverCollection) {
            TrackDiscoverCollectionDetailsPage.DiscoverCollectionDetailsShareClick().send(type = "COLLECTION", id = mCollectionId)
        }
    }

    override fun onLearnMoreClick(publisherUserId: Long) {
        ActivityUtil.startActivity(context, PublisherDetailsActivity.createIntent(publisherUserId))
    }

    override fun onTypeIconClick(singleResource: DiscoverSingleResource) {
        // Opens the publisher page of the resource's creator.
        ActivityUtil.startActivity(context, PublisherDetailsActivity.createIntent(singleResource.creatorId))
    }

    override fun onViewCollection(collection: DiscoverCollection?) {
    }

    companion object {

        @JvmStatic
        fun newInstance(collectionId: Long, contentType: Int): CollectionDetailListFragment {
            // These keys must match the ones read in `onCreate`.
            return CollectionDetailListFragment().applyArguments {
                putLong("collection_id", collectionId)
                putInt("content_type", contentType)
            }
        }
    }
}

/*
 * Shows a "see all" list of Discover single resources, fetched page by page with the query map and
 * content type given at creation. It routes each card interaction to a detail screen, the share
 * flow or an action sheet. newInstance flattens the query into a string array in the arguments,
 * onCreate rebuilds the map, and getPageResult sends it with a page size of 8. Most interactions
 * also send a see-all tracking event whose private flag comes from the content type. Share results
 * return through onActivityResult, and onDestroy sends a back-button event.
 */
package com.edmodo.app.page.discover2.viewall

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.discover2.DiscoverHomeResource
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.discover.nexxgen.NexxGenNewsVideoDetailActivity
import com.edmodo.app.page.discover.publisher.PublisherDetailsActivity
import com.edmodo.app.page.discover.publisher.PublisherWebViewActivity
import com.edmodo.app.page.discover.resource.ResourceDetailActivity
import com.edmodo.app.page.discover2.card.CardMoreActionSheetFragment
import com.edmodo.app.page.discover2.card.OnClickCardListener
import com.edmodo.app.page.discover2.detail.collection.CollectionDetailListActivity
import com.edmodo.app.track.TrackDiscoverSeeAllPage
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.library.core.kotlin.applyArguments

import java.util.Locale

class DiscoverResourceListFragment :
    BasePagedFragment<Parcelable, DiscoverSingleResource, ResourceListAdapter>(), OnClickCardListener,
    CardMoreActionSheetFragment.CardMoreActionListener {

    /**
     * This is rebuilt from the arguments in onCreate. It stays null when no query was passed, and
     * is then sent as null with every page request.
     */
    private var mQuery: Map<String, String>? = null
    /**
     * The content type is used only to derive the private-Discover tracking flag and to pass on to
     * collection detail screens.
     */
    private var mContentType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.let {
            mQuery = it.getStringArray(ARG_QUERY)?.run { toMap(this) }
            mContentType = it.getInt(ARG_CONTENT_TYPE)
        }
    }

    override fun getLayoutId(): Int = R.layout.discover2_fragment_resource_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.showHeaderPlaceholderDirectly()
    }

    override fun createAdapter(): ResourceListAdapter = ResourceListAdapter(this)

    /**
     * Every page request carries the same query map and PAGE_SIZE; only the page number changes.
     */
    override suspend fun getPageResult(page: Int): PageResult<DiscoverSingleResource> =
            OneAPI.getService().getDiscoverSingleResourcePage(mQuery, page, PAGE_SIZE)

    override fun onThumbnailClick(singleResource: DiscoverSingleResource) {
        // Apps and games open a publisher web view, and other resources open nothing here. The
        // tracking below still runs for any resource that has a content type.
        if (singleResource.isApp || singleResource.isGame) {
            ActivityUtil.startActivity(
                context,
                PublisherWebViewActivity.createIntent(singleResource.id)
            )
        }
        val contentType = singleResource.contentType
        // An event is sent only when a content type exists, because that type is upper-cased into
        // the event, e.g. "video" becomes "VIDEO".
        if (!contentType.isNullOrEmpty()) {
            TrackDiscoverSeeAllPage.DiscoverResourceCardThumbnailClick().send(
                null,
                DiscoverHomeResource.isPrivateDiscover(mContentType),
                singleResource.id,
                contentType.toUpperCase(Locale.US)
            )
        }
    }

    override fun onTitleClick(discoverCard: IDiscoverCard) {
        when (discoverCard) {
            is DiscoverSingleResource -> {
                val contentType = discoverCard.contentType
                // NexxGen news videos open a video detail screen by source id; every other single
                // resource opens the resource detail page.
                if (discoverCard.isNexxGenNewsVideo) {
                    NexxGenNewsVideoDetailActivity.launch(activity, discoverCard.sourceId)
                } else {
                    ResourceDetailActivity.openResourceDetailPage(activity, discoverCard)
                }
                if (!contentType.isNullOrEmpty()) {
                    TrackDiscoverSeeAllPage.DiscoverResourceCardTitleClick().send(
                            null,
                            DiscoverHomeResource.isPrivateDiscover(mContentType),
                            discoverCard.id,
                            contentType.toUpperCase(Locale.ENGLISH))
                }
            }
            is DiscoverCollection -> {
                // A collection title click opens the collection's detail list with this screen's
                // content type and sends no tracking event.
                val collection: DiscoverCollection = discoverCard
                ActivityUtil.startActivity(activity, CollectionDetailListActivity.createIntent(
                    collection.id,
                    mContentType
                ))
            }
        }
    }

    override fun onItemClick(discoverCard: IDiscoverCard) {
        when (discoverCard) {
            is DiscoverSingleResource -> {
                if (discoverCard.isNexxGenNewsVideo) {
                    NexxGenNewsVideoDetailActivity.launch(activity, discoverCard.sourceId)
                } else {
                    ResourceDetailActivity.openResourceDetailPage(activity, discoverCard)
                }
                val contentType = discoverCard.contentType
                if (!contentType.isNullOrEmpty()) {
                    TrackDiscoverSeeAllPage.DiscoverResourceCardCtaClick().send(
                        null,
                        DiscoverHomeResource.isPrivateDiscover(mContentType),
                        discoverCard.id,
                        contentType.toUpperCase(Locale.US)
                    )
                }
            }
            is DiscoverCollection -> {
                // Unlike a title click, a collection item click is also tracked, using the fixed
                // type "COLLECTION" in place of a content type.
                ActivityUtil.startActivity(activity, CollectionDetailListActivity.createIntent(
                        discoverCard.id,
                        mContentType
                ))
                TrackDiscoverSeeAllPage.DiscoverResourceCardCtaClick().send(
                        null,
                        DiscoverHomeResource.isPrivateDiscover(mContentType),
                        discoverCard.id,
                        "COLLECTION")
            }
        }
    }

    override fun onMoreClick(discoverCard: IDiscoverCard) {
        // Choices made in the sheet are reported back through this fragment's
        // CardMoreActionListener methods.
        val fragment = CardMoreActionSheetFragment.newInstance(discoverCard)
        fragment.setListener(this)
        fragment.showOnResume(this)
    }

    override fun onTypeIconClick(singleResource: DiscoverSingleResource) {
        // The type icon opens the creator's publisher page, the same screen onLearnMoreClick opens
        // for a given creator id.
        ActivityUtil.startActivity(
            context,
            PublisherDetailsActivity.createIntent(singleResource.creatorId)
        )
    }

    override fun onLearnMoreClick(creatorId: Long) {
        ActivityUtil.startActivity(
            context,
            PublisherDetailsActivity.createIntent(creatorId)
        )
    }

    override fun onSaveTrackingFired(discoverCard: IDiscoverCard?) {
        // Only saves of single resources are tracked; collections and null cards send nothing.
        if (discoverCard is DiscoverSingleResource) {
            val resourceId = discoverCard.id
            val contentType = discoverCard.contentType
            if (!contentType.isNullOrEmpty()) {
                TrackDiscoverSeeAllPage.DiscoverResourceCardSaveClick().send(
                    null,
                    DiscoverHomeResource.isPrivateDiscover(mContentType),
                    resourceId,
                    contentType.toUpperCase(Locale.ENGLISH)
                )
            }
        }
    }

    override fun onViewCollection(collection: DiscoverCollection?) {
        // A null collection is ignored.
        if (collection != null) {
            ActivityUtil.startActivity(activity, CollectionDetailListActivity.createIntent(
                    collection.id,
                    mContentType
            ))
        }
    }

    override fun onShareTo(discoverCard: IDiscoverCard?) {
        // The share flow starts for whatever card arrives, and the tracking below is chosen by the
        // card's type.
        MessageUtil.shareResource(discoverCard as Attachable?, this)
        when (discoverCard) {
            is DiscoverSingleResource -> {
                val resourceId = discoverCard.id
                val contentType = discoverCard.contentType
                if (!contentType.isNullOrEmpty()) {
                    TrackDiscoverSeeAllPage.DiscoverResourceCardShareClick().send(
                        null,
                        DiscoverHomeResource.isPrivateDiscover(mContentType),
                        resourceId,
                        contentType.toUpperCase(Locale.US)
                    )
                }
            }
            is DiscoverCollection -> {
                TrackDiscoverSeeAllPage.DiscoverResourceCardShareClick().send(
                    null,
                    DiscoverHomeResource.isPrivateDiscover(mContentType),
                    discoverCard.id,
                    "COLLECTION"
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A successful compose result carries the sent Message under "message", which is passed to
        // the share-success snackbar. Cancelled or data-less results show nothing, and other
        // request codes go to the base class.
        if (requestCode == Code.MESSAGE_COMPOSE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val message = data.getParcelableExtra<Message>("message")
                MessageUtil.showShareSuccessSnackBar(activity, view, message)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is sent on every destroy, not only after a back press, with no resource id or type.
        TrackDiscoverSeeAllPage.DiscoverBackBtnClick().send(
            null,
            DiscoverHomeResource.isPrivateDiscover(mContentType),
            null,
            null
        )
    }

    companion object {
        /**
         * Number of items requested per page.
         */
        private const val PAGE_SIZE = 8
        private const val ARG_QUERY = "query"
        private const val ARG_CONTENT_TYPE = "content_type"

        // The query map travels in the arguments as alternating key/value entries.
        private fun toArray(map: Map<String, String>): Array<String> {
            // Example: {a=1, b=2} becomes ["a", "1", "b", "2"], following the map's iteration
            // order.
            return map.map { listOf(it.key, it.value) }.flatten().toTypedArray()
        }

        private fun toMap(keyValues: Array<String>): Map<String, String> {
            val map = mutableMapOf<String, String>()
            // Entry 2i is a key and entry 2i+1 is its value. So ["a", "1", "b"] yields size/2 = 1
            // pair, {a=1}, and the unpaired "b" is dropped. A repeated key keeps its last value.
            for (i in 0 until (keyValues.size / 2)) {
                val key = keyValues[2 * i]
                val value = keyValues[2 * i + 1]
                map[key] = value
            }
            return map
        }

        @JvmStatic
        fun newInstance(query: HashMap<String, String>?, contentType: Int): DiscoverResourceListFragment =
            applyArguments(DiscoverResourceListFragment()) {
                // A null query stores a null array, which onCreate turns back into a null mQuery.
                putStringArray(ARG_QUERY, query?.let { toArray(it) })
                putInt(ARG_CONTENT_TYPE, contentType)
            }

    }
}

/*
 * Shows the Discover home feed for one content type as a single-page list. The feed is loaded from
 * cache and from the network through DiscoverHomeService, using the current subject and grade
 * filters. The content type comes from the arguments that newInstance sets, and it is passed on to
 * the adapter, to the detail and list screens this fragment opens, and to most tracking events.
 * Card and section-header callbacks from the adapter open detail, publisher or list activities.
 * The more-actions sheet calls back here for save, share and view-collection. When a share returns
 * from message compose with RESULT_OK, a success snackbar is shown.
 */
package com.edmodo.app.page.discover2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.discover2.DiscoverHome
import com.edmodo.app.model.datastructure.discover2.DiscoverHomeResource
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.model.network.service.oneapi.DiscoverHomeService
import com.edmodo.app.model.network.service.oneapi.getDiscoverHomeData
import com.edmodo.app.page.discover.nexxgen.NexxGenNewsVideoDetailActivity
import com.edmodo.app.page.discover.publisher.PublisherDetailsActivity
import com.edmodo.app.page.discover.publisher.PublisherWebViewActivity
import com.edmodo.app.page.discover.resource.ResourceDetailActivity
import com.edmodo.app.page.discover2.card.CardMoreActionSheetFragment
import com.edmodo.app.page.discover2.card.OnClickCardListener
import com.edmodo.app.page.discover2.detail.collection.CollectionDetailListActivity
import com.edmodo.app.page.discover2.viewall.DiscoverResourceListActivity
import com.edmodo.app.track.TrackDiscoverHomePage
import com.edmodo.app.track.TrackDiscoverSeeAllPage
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.library.core.kotlin.applyArguments
import java.util.Locale

class DiscoverHomeFragment : BasePagedFragment<Parcelable, DiscoverHome, DiscoverHomeAdapter>(),
        OnClickCardListener, SectionViewHolder.OnClickSectionHeaderListener, CardMoreActionSheetFragment.CardMoreActionListener {

    /**
     * Read once in onCreate from the "content_type" argument, and 0 when that argument is missing.
     */
    private var mContentType: Int = 0

    /**
     * Subject filter, null until updateFilters sets it; it is sent as-is to both the cache and
     * network requests.
     */
    private var mSubjectIds: String? = null

    /**
     * Grade filter, handled the same way as mSubjectIds and always sent alongside it.
     */
    private var mGradeIds: String? = null

    override fun getLayoutId(): Int = R.layout.discover2_home_fragment

    override fun getPath(): String {
        return "discover"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContentType = arguments?.getInt("content_type") ?: 0
    }

    override fun createAdapter(): DiscoverHomeAdapter {
        return DiscoverHomeAdapter(mContentType, this, this)
    }

    /**
     * Only page 1 has content; any other page returns null, so the cache never supplies a second
     * page. The cache lookup uses the same content type and filters as the network call, so
     * changing a filter reads a different cached result.
     */
    override suspend fun getCachedPageResult(page: Int): PageResult<DiscoverHome>? {
        if (page != 1) {
            return null
        }
        return OneAPI.getCache<DiscoverHomeService>().getDiscoverHomeData(mContentType, mSubjectIds, mGradeIds)
    }

    /**
     * Same request as the cached variant but through the live service; again only page 1 is
     * fetched.
     */
    override suspend fun getPageResult(page: Int): PageResult<DiscoverHome>? {
        if (page != 1) {
            return null
        }
        return OneAPI.getService<DiscoverHomeService>().getDiscoverHomeData(mContentType, mSubjectIds, mGradeIds)
    }

    /**
     * A null result stays null; otherwise copy keeps every field but pageCount, so the base class
     * sees page 1 as the last page and stops asking for more.
     */
    override suspend fun checkEndOfList(pageData: PageResult<DiscoverHome>?, checkNoData: Boolean) {
        // The home feed is loaded as a single page
        super.checkEndOfList(pageData?.copy(pageCount = 1), checkNoData)
    }

    /**
     * Runs for both the cached and the network page 1, before the base class receives the rows.
     */
    override suspend fun onDataAvailable(data: List<DiscoverHome>, preData: List<DiscoverHome>, isCache: Boolean, page: Int) {
        if (page == 1) {
            // The EKB header appears only in the public feed and only for Egypt users.
            if (!DiscoverHomeResource.isPrivateDiscover(mContentType) && Session.isEgyptUser) {
                adapter.addHeaderItemDirectly(DiscoverHomeAdapter.TYPE_HEADER_EKB, null)
            }

            // The private tab is only ever switched on here, and only when the private feed
            // returned at least one row; an empty result leaves the tab as it was.
            if (DiscoverHomeResource.isPrivateDiscover(mContentType)
                    && !data.isEmpty()) {
                val fragment = parentFragment
                if (fragment is DiscoverTabFragment) {
                    fragment.setPrivateTabVisibility(true)
                }
            }
        }
        super.onDataAvailable(data, preData, isCache, page)
    }

    override fun getNoDataString(): String? {
        return getString(R.string.home_discover_empty)
    }

    /**
     * Opens the full list using the section's translated title (with fallback) and its query,
     * keeping the same content type.
     */
    override fun onViewAllClick(discoverHome: DiscoverHome) {
        ActivityUtil.startActivity(activity, DiscoverResourceListActivity.createIntent(
                discoverHome.getTitleTranslationFallback(),
                discoverHome.query,
                mContentType))

        // Tracking label: "resource_row" or "collection_row", and null for any other section type,
        // which is still sent.
        val resourceType = when {
            DiscoverHomeResource.isResource(discoverHome.type) -> "resource_row"
            DiscoverHomeResource.isCollection(discoverHome.type) -> "collection_row"
            else -> null
        }
        TrackDiscoverHomePage.DiscoverPageSeeAllBtnClick()
                .send(isPrivateDiscover = DiscoverHomeResource.isPrivateDiscover(mContentType),
                        resourceType = resourceType)
        TrackDiscoverSeeAllPage.DiscoverSeeAllPageDisplay()
                .send(isPrivateDiscover = DiscoverHomeResource.isPrivateDiscover(mContentType))
    }

    /**
     * Only apps and games open a screen (the publisher web view); other resources do nothing on a
     * thumbnail tap but are still tracked.
     */
    override fun onThumbnailClick(singleResource: DiscoverSingleResource) {
        if (singleResource.isApp || singleResource.isGame) {
            ActivityUtil.startActivity(context, PublisherWebViewActivity.createIntent(singleResource.id))
        }

        val contentType = singleResource.contentType
        // Tracking is skipped when the card has no content type; otherwise it is upper-cased with
        // a fixed locale so the device language cannot change the label.
        if (!contentType.isNullOrEmpty()) {
            TrackDiscoverHomePage.DiscoverResourceCardThumbnailClick()
                    .send(isPrivateDiscover = DiscoverHomeResource.isPrivateDiscover(mContentType),
                            trackingId = singleResource.id, cardType = contentType.toUpperCase(Locale.US))
        }
    }

    /**
     * Nexx news videos open by sourceId, and other single resources open the resource detail page.
     * Collections open their detail list, and a title tap on a collection sends no tracking event.
     */
    override fun onTitleClick(discoverCard: IDiscoverCard) {
        if (discoverCard is DiscoverSingleResource) {
            if (discoverCard.isNexxGenNewsVideo) {
                NexxGenNewsVideoDetailActivity.launch(activity, discoverCard.sourceId)
            } else {
                ResourceDetailActivity.openResourceDetailPage(context, discoverCard)
            }
            val contentType = discoverCard.contentType
            if (!contentType.isNullOrEmpty()) {
                TrackDiscoverHomePage.DiscoverResourceCardTitleClick()
                        .send(isPrivateDiscover = DiscoverHomeResource.isPrivateDiscover(mContentType),
                                trackingId = discoverCard.id, cardType = contentType.toUpperCase(Locale.ENGLISH))
            }
        } else if (discoverCard is DiscoverCollection) {
            ActivityUtil.startActivity(activity, CollectionDetailListActivity.createIntent(discoverCard.id, mContentType))
        }
    }

    /**
     * Routes exactly as onTitleClick does, except that a collection tap here also sends a
     * collection CTA event with the fixed label "COLLECTION".
     */
    override fun onItemClick(discoverCard: IDiscoverCard) {
        if (discoverCard is DiscoverSingleResource) {
            if (discoverCard.isNexxGenNewsVideo) {
                NexxGenNewsVideoDetailActivity.launch(activity, discoverCard.sourceId)
            } else {
                ResourceDetailActivity.openResourceDetailPage(activity, discoverCard)
            }
            val contentType = discoverCard.contentType
            if (!contentType.isNullOrEmpty()) {
                TrackDiscoverHomePage.DiscoverResourceCardCtaClick()
                        .send(isPrivateDiscover = DiscoverHomeResource.isPrivateDiscover(mContentType),
                                trackingId = discoverCard.id, cardType = contentType.toUpperCase(Locale.US))
            }
        } else if (discoverCard is DiscoverCollection) {
            ActivityUtil.startActivity(activity, CollectionDetailListActivity.createIntent(discoverCard.id, mContentType))
            TrackDiscoverHomePage.DiscoverPageCollectionCtaClick()
                    .send(discoverCard.id, "COLLECTION")
        }
    }

    /**
     * The sheet reports save, share and view-collection back to this fragment, and is shown only
     * once the fragment has resumed.
     */
    override fun onMoreClick(discoverCard: IDiscoverCard) {
        CardMoreActionSheetFragment.newInstance(discoverCard)
                .apply { setListener(this@DiscoverHomeFragment);showOnResume(this@DiscoverHomeFragment) }
    }

    override fun onTypeIconClick(singleResource: DiscoverSingleResource) {
        // Opens the publisher page of the resource's creator, taken from creatorId rather than
        // from the resource id.
        ActivityUtil.startActivity(context, PublisherDetailsActivity.createIntent(singleResource.creatorId))
    }

    override fun onLearnMoreClick(publisherUserId: Long) {
        ActivityUtil.startActivity(context, PublisherDetailsActivity.createIntent(publisherUserId))
    }

    /**
     * Only single resources with a non-empty content type are tracked; a null card or a collection
     * is ignored.
     */
    override fun onSaveTrackingFired(discoverCard: IDiscoverCard?) {
        if (discoverCard is DiscoverSingleResource) {
            val contentType = discoverCard.contentType
            if (!contentType.isNullOrEmpty()) {
                TrackDiscoverHomePage.DiscoverResourceCardSaveClick()
                        .send(isPrivateDiscover = DiscoverHomeResource.isPrivateDiscover(mContentType),
                                trackingId = discoverCard.id, cardType = contentType.toUpperCase(Locale.ENGLISH))
            }
        }
    }

    /**
     * A null collection does nothing; otherwise this matches the collection branch of onItemClick,
     * including its tracking event.
     */
    override fun onViewCollection(collection: DiscoverCollection?) {
        if (collection != null) {
            ActivityUtil.startActivity(activity, CollectionDetailListActivity.createIntent(collection.id, mContentType))
            TrackDiscoverHomePage.DiscoverPageCollectionCtaClick()
                    .send(collection.id, "COLLECTION")
        }
    }

    override fun onShareTo(discoverCard: IDiscoverCard?) {
        // Sharing starts before tracking. The card is passed as an Attachable, and a null card is
        // passed on as null.
        MessageUtil.shareResource(discoverCard as Attachable?, this)
        if (discoverCard is DiscoverSingleResource) {
            val contentType = discoverCard.contentType
            if (!contentType.isNullOrEmpty()) {
                TrackDiscoverHomePage.DiscoverResourceCardShareClick()
                        .send(isPrivateDiscover = DiscoverHomeResource.isPrivateDiscover(mContentType),
                                trackingId = discoverCard.id, cardType = contentType.toUpperCase(Locale.US))
            }
        } else if (discoverCard is DiscoverCollection) {
            TrackDiscoverHomePage.DiscoverPageCollectionShareClick()
                    .send(discoverCard.id, "COLLECTION")
        }
    }

    /**
     * Both filters are stored before refreshData, because the reload reads them back through
     * getCachedPageResult and getPageResult.
     */
    fun updateFilters(subjectIds: String?, gradeIds: String?) {
        mSubjectIds = subjectIds
        mGradeIds = gradeIds
        refreshData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only the compose request started by a share is handled here; the sent Message
            // arrives in the "message" extra, and with no message or a cancelled result nothing is
            // shown.
            Code.MESSAGE_COMPOSE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val message = data?.getParcelableExtra<Message>("message")
                    if (message != null) {
                        MessageUtil.showShareSuccessSnackBar(activity, view, message)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(contentType: Int): DiscoverHomeFragment {
            // Stores the content type under "content_type", the key that onCreate reads back.
            return DiscoverHomeFragment().applyArguments { putInt("content_type", contentType) }
        }
    }
}

/*
 * A base fragment for Discover resource detail pages. onCreate copies the arguments into fields.
 * onViewCreated attaches the one lazily created adapter. Each load then goes through
 * onInitDataAvailable, which rebuilds the header rows and invalidates the options menu so that the
 * more button can appear once a resource exists. The fragment listens on the event bus only
 * between onStart and onStop. Tracking calls read the loaded resource and send nothing until it is
 * present.
 */
package com.edmodo.app.page.discover.resource

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseDataFragment
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener
import com.edmodo.app.page.discover.publisher.PublisherDetailsActivity
import com.edmodo.app.page.discover2.detail.resource.BaseDetailAdapter
import com.edmodo.app.page.discover2.detail.resource.flag.FlagReasonSelectDialogFragment
import com.edmodo.app.page.discover2.detail.resource.more.ResourceMoreActionDialogFragment
import com.edmodo.app.page.discover2.detail.resource.more.ResourceMoreActionType
import com.edmodo.app.track.TrackDiscoverResourceDetailsPage
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import kotlinx.android.parcel.Parcelize
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

/**
 * Detail page of one Discover resource, read by the "resource_id", "deep_link_url" and
 * "saved_to_library" arguments: the resource heads the list (with a banner once it is flagged),
 * and the toolbar's more button offers the actions of getActionTypeList() and a report of the resource.
 */
abstract class BaseResourceDetailFragment<D : BaseResourceDetailFragment.ResourceData, A : BaseRecyclerAdapter<*>> :
    BaseDataFragment<D>(), DiscoverResourceViewHolderListener, ResourceMoreActionDialogFragment.MoreActionListener {

    /** What a detail page loads: the resource, and whatever else a page adds to it. */
    interface ResourceData : Parcelable {
        /**
         * When this is null, the flag banner is removed, the detail header is added with null, and
         * the more menu is not inflated.
         */
        val discoverResource: DiscoverSingleResource?

        /** Just the resource. */
        @Parcelize
        data class Simple(override val discoverResource: DiscoverSingleResource?) : ResourceData
    }

    /**
     * Stays 0 until onCreate reads the arguments; a missing "resource_id" also gives 0, since
     * Bundle.getLong defaults to 0.
     */
    protected var mResourceId: Long = 0L
    protected var mDeepLinkUrl: String? = null
    private var mSavedToLibrary = false

    /**
     * Lazy, so the subclass's createAdapter runs on first use rather than during construction.
     * Both the RecyclerView and onInitDataAvailable then work on this one instance.
     */
    val adapter: A by lazy { createAdapter() }

    protected abstract fun createAdapter(): A

    /** The ResourceMoreActionType ids offered by the more button; none hides the button. */
    protected open fun getActionTypeList(): List<Int> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, the id, deep link and saved flag keep their defaults.
        arguments?.let {
            mResourceId = it.getLong("resource_id")
            mDeepLinkUrl = it.getString("deep_link_url")
            mSavedToLibrary = it.getBoolean("saved_to_library")
        }
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment
        // at all.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A layout without R.id.recyclerView is skipped silently and shows no list. The adapter is
        // set before super.onViewCreated is called.
        view.findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Subscribers are active only while the page is started, so a report that finishes while
        // it is stopped does not refresh it.
        EventBusUtil.register(this)
    }

    override fun onStop() {
        EventBusUtil.unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        // Sent on every destroy. If no resource was loaded, trackResourceEvent returns early and
        // nothing is sent.
        trackDetailPageBack()
        super.onDestroy()
    }

    /**
     * The resource of this page. A resource the caller knew to be saved stays marked saved.
     */
    protected suspend fun getSingleResource(): DiscoverSingleResource? =
        OneAPI.getService().getDiscoverSingleResourceById(mResourceId)?.also {
            // A logical OR, so a saved mark is never cleared here: server false with argument true
            // gives true, and server true with argument false stays true.
            it.savedToLibrary = it.savedToLibrary || mSavedToLibrary
        }

    override suspend fun onInitDataAvailable(initData: D, isCache: Boolean) {
        val resource = initData.discoverResource
        // Also true when the resource itself is null, because the safe call yields null; such a
        // load removes any earlier banner.
        if (resource?.flaggingStatus.isNullOrEmpty()) {
            adapter.removeHeaderItem(BaseDetailAdapter.TYPE_HEADER_FLAG_BANNER)
        } else {
            adapter.addHeaderItem(BaseDetailAdapter.TYPE_HEADER_FLAG_BANNER, resource)
        }
        adapter.addHeaderItem(BaseDetailAdapter.TYPE_HEADER_DETAIL, resource)
        // Makes onCreateOptionsMenu run again now that initData holds the resource it checks.
        activity?.invalidateOptionsMenu()
        super.onInitDataAvailable(initData, isCache)
    }

    /** Tells the other screens that this page's resource is now in the library. */
    protected fun notifyResourceSaved() {
        initData?.discoverResource?.let { EventBusUtil.post(SubscribeEvent.ResourceSaved(it.id)) }
    }

    /** A report reloads the resource, which then carries its flagging status. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResourceReported(event: SubscribeEvent.ResourceReportSuccess) {
        // Reloads the page's data so that the header rows are rebuilt from the reported resource.
        refreshData()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Both conditions are needed: no menu before a resource is loaded, and none when the
        // subclass offers no actions.
        if (initData?.discoverResource != null && getActionTypeList().isNotEmpty()) {
            inflater.inflate(R.menu.menu_more_info, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionMoreInfo) {
            // The resource may still be null here; the action dialog receives it as it is.
            onMoreClick(initData?.discoverResource)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The share composer started by MessageUtil.shareResource posted the message.
        if (requestCode == Code.MESSAGE_COMPOSE && resultCode == Activity.RESULT_OK && data != null) {
            // The extra may be missing, in which case a null message is passed to the snackbar
            // helper.
            MessageUtil.showShareSuccessSnackBar(activity, view, data.getParcelableExtra<Message>("message"))
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // DiscoverResourceViewHolderListener

    override fun onItemClick(itemSingleResource: DiscoverSingleResource?) {
        // Opens another resource's page on top of this one, used for cards shown in the list.
        ResourceDetailActivity.openResourceDetailPage(activity, itemSingleResource)
    }

    override fun onMoreClick(itemSingleResource: DiscoverSingleResource?) {
        // FLAG_REASON is always appended, so for example actions [A, B] become [A, B,
        // FLAG_REASON]. Even with no subclass actions, the dialog offers reporting when it is
        // reached from a list card.
        ResourceMoreActionDialogFragment.newInstance(itemSingleResource, getActionTypeList() + ResourceMoreActionType.FLAG_REASON).apply {
            setListener(this@BaseResourceDetailFragment)
            showOnResume(this@BaseResourceDetailFragment)
        }
    }

    override fun onBrandClick(publisherUserId: Long) {
        ActivityUtil.startActivity(context, PublisherDetailsActivity.createIntent(publisherUserId))
    }

    // ResourceMoreActionDialogFragment.MoreActionListener

    /** The save row stores the resource itself; the page only records it. */
    override fun onSaveClick(attachable: Attachable?) {
        trackDetailPageSave()
    }

    override fun onShareTo(resource: DiscoverSingleResource?) {
        MessageUtil.shareResource(resource, this)
        trackDetailPageShareInPost()
    }

    override fun onReportContent(resource: DiscoverSingleResource?) {
        // A null resource opens no dialog.
        resource ?: return
        // The report is keyed by the resource's sourceId, not its id.
        FlagReasonSelectDialogFragment.newInstance(resource.sourceId, null).showOnResume(this)
    }

    /* Tracking */

    protected open fun trackDetailPageDisplay() {
        trackResourceEvent(TrackDiscoverResourceDetailsPage.DiscoverResourceDetailsPageDisplay())
    }

    protected open fun trackDetailPageSave() {
        trackResourceEvent(TrackDiscoverResourceDetailsPage.DiscoverResourceDetailsSaveClick())
    }

    protected open fun trackDetailPageShareInPost() {
        trackResourceEvent(TrackDiscoverResourceDetailsPage.DiscoverResourceDetailsShareClick())
    }

    protected open fun trackDetailPageBack() {
        trackResourceEvent(TrackDiscoverResourceDetailsPage.DiscoverBackBtnClick())
    }

    private fun trackResourceEvent(event: TrackDiscoverResourceDetailsPage.ResourceEvent) {
        // No event is sent before the resource loads, or when its content type is null or empty.
        val resource = initData?.discoverResource ?: return
        val contentType = resource.contentType
        if (!contentType.isNullOrEmpty()) {
            // Locale.US keeps the upper-casing the same on every device; for example "video"
            // becomes "VIDEO" even under a Turkish locale.
            event.send(resource.isPrivate, resource.id, contentType.uppercase(Locale.US), null)
        }
    }
}

/*
 * Shows the detail page for an app or game resource on top of BaseResourceDetailFragment, which
 * supplies getSingleResource, the initData holder and the adapter plumbing used here. newInstance
 * packs the resource id, deep link and saved flag into the fragment arguments. getInitData wraps
 * the fetched resource, and onInitDataAvailable then relabels the shared action button from the
 * resource's contentType. Tapping that button opens the publisher content page for the loaded
 * resource id.
 */
package com.edmodo.app.page.discover.resource

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.page.discover.publisher.PublisherWebViewActivity
import com.edmodo.app.page.discover2.detail.resource.AppAndGameDetailAdapter
import com.edmodo.app.page.discover2.detail.resource.more.ResourceMoreActionType
import com.edmodo.library.core.kotlin.applyArguments

class AppAndGameDetailFragment :
    BaseResourceDetailFragment<BaseResourceDetailFragment.ResourceData.Simple, AppAndGameDetailAdapter>() {

    companion object {

        @JvmStatic
        fun newInstance(
            resourceId: Long,
            deepLinkUrl: String?,
            savedToLibrary: Boolean = false
        ): AppAndGameDetailFragment {

            // The argument keys and defaults match those written by
            // FileDetailFragment.newInstance.
            return AppAndGameDetailFragment().applyArguments {
                putLong("resource_id", resourceId)
                putString("deep_link_url", deepLinkUrl)
                putBoolean("saved_to_library", savedToLibrary)
            }
        }

    }

    override fun getLayoutId() = R.layout.fragment_discover_resource_detail

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnContentAction)
            .setOnClickListener {
                // Before data has loaded, or when it has no resource, the id falls back to 0L, so
                // a tap still opens the page with id 0.
                val resourceId = initData?.discoverResource?.id ?: 0L
                PublisherWebViewActivity.openAppAndGameContentPage(it.context, resourceId)
            }
    }

    override fun createAdapter() = AppAndGameDetailAdapter(this)

    override suspend fun getInitData(): ResourceData.Simple {
        val resource = getSingleResource()
        return ResourceData.Simple(resource)
    }

    /**
     * The base handling runs first, and any contentType other than "app" or "game", or null,
     * leaves the button's text unchanged.
     */
    override suspend fun onInitDataAvailable(initData: ResourceData.Simple, isCache: Boolean) {
        super.onInitDataAvailable(initData, isCache)
        val content = initData.discoverResource?.contentType
        content?.let {
            when (it) {
                "app" -> requireView().findViewById<Button>(R.id.btnContentAction)
                    .setText(R.string.launch_app)

                "game" -> requireView().findViewById<Button>(R.id.btnContentAction)
                    .setText(R.string.play_game)
            }
        }

    }

    /**
     * Every user gets SAVE_TO_LIBRARY; teachers get [SAVE_TO_LIBRARY, SHARE_TO], since plus
     * returns a new list rather than changing list.
     */
    override fun getActionTypeList(): List<Int> {
        val list = listOf(
            ResourceMoreActionType.SAVE_TO_LIBRARY,
        )
        if (Session.isTeacher()) {
            return list.plus(ResourceMoreActionType.SHARE_TO)
        }

        return list
    }


}

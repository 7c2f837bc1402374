/*
 * Shows a web link resource on the shared resource detail layout. Its action button opens the
 * resource's URL in an in-app web view. Its adapter gets this fragment as its listener, and the
 * more-actions menu depends on the user's role.
 */
package com.edmodo.app.page.discover.resource

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener
import com.edmodo.app.page.discover2.detail.resource.WebLinkDetailAdapter
import com.edmodo.app.page.discover2.detail.resource.more.ResourceMoreActionType
import com.edmodo.app.util.ActivityUtil
import com.edmodo.library.core.kotlin.applyArguments

class WebLinkDetailFragment : BaseResourceDetailFragment<BaseResourceDetailFragment.ResourceData.Simple, WebLinkDetailAdapter>() {
    override fun getLayoutId() = R.layout.fragment_discover_resource_detail

    override fun getTitle(): String = getString(R.string.website_details)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A click does nothing while initData or its discoverResource is still null, for example
        // before loading has finished.
        getView()!!.findViewById<Button>(R.id.btnContentAction).setText(R.string.visit_website)
        getView()!!.findViewById<Button>(R.id.btnContentAction).setOnClickListener {
            initData?.discoverResource?.let {
                ActivityUtil.startActivity(
                    activity,
                    EdmodoWebViewActivity.createIntent(it.title, it.url, null)
                )
            }
        }
    }

    override fun createAdapter(): WebLinkDetailAdapter {
        // The cast throws ClassCastException if this fragment does not implement
        // DiscoverResourceViewHolderListener.
        return WebLinkDetailAdapter(this as DiscoverResourceViewHolderListener)
    }

    /**
     * No extra network call is made; the data is just the resource.
     */
    override suspend fun getInitData(): ResourceData.Simple {
        return ResourceData.Simple(getSingleResource())
    }

    /**
     * Teachers get Share To as well as Save To Library; everyone else gets only Save To Library.
     */
    override fun getActionTypeList(): List<Int> = if (Session.isTeacher()) {
            listOf(ResourceMoreActionType.SAVE_TO_LIBRARY, ResourceMoreActionType.SHARE_TO)
        } else {
            listOf(ResourceMoreActionType.SAVE_TO_LIBRARY)
        }

    companion object {

        @JvmStatic
        fun newInstance(resourceId: Long, deepLinkUrl: String?, savedToLibrary: Boolean = false): WebLinkDetailFragment {
            // The argument keys use the same strings as ResourceDetailActivity's extras, such as
            // "resource_id" and "deep_link_url".
            return WebLinkDetailFragment().applyArguments {
                putLong("resource_id", resourceId)
                putString("deep_link_url", deepLinkUrl)
                putBoolean("saved_to_library", savedToLibrary)
            }
        }
    }
}

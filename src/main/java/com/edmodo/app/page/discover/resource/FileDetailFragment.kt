/*
 * Shows the detail page for a downloadable file resource on top of BaseResourceDetailFragment,
 * which supplies getSingleResource and the initData holder. newInstance stores the resource id,
 * deep link and saved flag as arguments. Once data arrives, the activity title and the action
 * button are labelled with the resource's upper-cased fileCategory. Tapping the button passes the
 * resource to AttachmentsUtil.checkPermission along with the hosting activity.
 */
package com.edmodo.app.page.discover.resource

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.Session
import com.edmodo.app.page.discover2.detail.resource.FileDetailAdapter
import com.edmodo.app.page.discover2.detail.resource.more.ResourceMoreActionType
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.library.core.kotlin.applyArguments
import java.util.Locale

class FileDetailFragment :
    BaseResourceDetailFragment<BaseResourceDetailFragment.ResourceData.Simple, FileDetailAdapter>() {

    /**
     * Teachers additionally get SHARE_TO, giving [SAVE_TO_LIBRARY, SHARE_TO]; everyone else gets
     * only SAVE_TO_LIBRARY.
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

    companion object {

        @JvmStatic
        fun newInstance(
            resourceId: Long,
            deepLinkUrl: String?,
            savedToLibrary: Boolean = false
        ): FileDetailFragment {

            return FileDetailFragment().applyArguments {
                putLong("resource_id", resourceId)
                putString("deep_link_url", deepLinkUrl)
                putBoolean("saved_to_library", savedToLibrary)
            }
        }

    }

    override fun getLayoutId() = R.layout.fragment_discover_resource_detail

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentExtension.showBackButton(this, R.drawable.svg_ic_left_arrow_2_black)
        requireView().findViewById<Button>(R.id.btnContentAction)
            .setOnClickListener {
                // This may be null if tapped before data loads, and it is passed on unchanged.
                val resource = initData?.discoverResource
                AttachmentsUtil.checkPermission(activity, resource)
            }
    }

    override fun createAdapter() = FileDetailAdapter(this)

    override suspend fun getInitData(): ResourceData.Simple {
        val resource = getSingleResource()
        return ResourceData.Simple(resource)
    }

    override suspend fun onInitDataAvailable(initData: ResourceData.Simple, isCache: Boolean) {
        super.onInitDataAvailable(initData, isCache)
        // A null fileCategory becomes "", which leaves a leading space in the title; Locale.US
        // keeps upper-casing the same on every device, so "pdf" always becomes "PDF".
        val label = initData.discoverResource?.fileCategory ?: ""
        activity?.title = label.uppercase(Locale.US) + " " + getString(R.string.details)

        // The nullable lookup with a safe call skips setting the text when the layout has no such
        // button.
        requireView().findViewById<Button?>(R.id.btnContentAction)?.text =
            getString(R.string.open) + " " + label.uppercase(Locale.US)
    }




}

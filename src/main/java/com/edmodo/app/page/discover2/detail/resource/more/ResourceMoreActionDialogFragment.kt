/*
 * Bottom sheet that lists the available actions for one resource and forwards the user's choice to
 * a MoreActionListener. newInstance packs the resource and action codes into arguments, onCreate
 * reads them back, and onViewCreated builds the list only when a resource is present. The listener
 * is a plain field set through setListener, not saved in arguments, so after the fragment is
 * recreated it is null and every callback does nothing until it is set again.
 */
package com.edmodo.app.page.discover2.detail.resource.more

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.page.discover2.BaseSaveToLibraryViewHolder.SaveToLibraryViewHolderListener
import com.edmodo.app.page.discover2.detail.resource.more.ResourceActionViewHolder.ActionViewHolderListener
import com.edmodo.app.widget.bottomsheet.ShowOnResumeBottomSheetDialogFragment
import com.edmodo.library.core.kotlin.applyArguments

class ResourceMoreActionDialogFragment : ShowOnResumeBottomSheetDialogFragment() {

    /**
     * Both fields are filled only from arguments in onCreate.
     */
    private var mResource: DiscoverSingleResource? = null
    private var mActionTypes: ArrayList<Int>? = null

    private var mListener: MoreActionListener? = null

    override fun getLayoutId() = R.layout.dialog_fragment_resource_more_action

    private fun initView() {
        // requireView is valid here because initView is only called from onViewCreated.
        val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)

        val adapter = ResourceMoreActionAdapter(
                mResource,
                object: SaveToLibraryViewHolderListener {
                    // A save tap is forwarded without dismissing the sheet.
                    override fun onSaveClick(attachable: Attachable?) {
                        mListener?.onSaveClick(attachable)
                    }
                },
                object: ActionViewHolderListener {
                    override fun onClickActionItem(actionType: Int) {
                        when (actionType) {
                            ResourceMoreActionType.SHARE_TO -> mListener?.onShareTo(mResource)

                            ResourceMoreActionType.FLAG_REASON -> mListener?.onReportContent(mResource)

                        }
                        // Share and report taps dismiss the sheet after notifying, and the sheet
                        // is also dismissed for an unmatched code or a null listener.
                        dismiss()
                    }
                }
        )
        adapter.add(mActionTypes)

        recyclerView.adapter = adapter
    }

    fun setListener(mListener: MoreActionListener?) {
        this.mListener = mListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // These keys must match the ones written in newInstance.
            mResource = it.getParcelable("discover_single_resource")
            mActionTypes = it.getIntegerArrayList("action_types")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no resource the sheet shows an empty list with no adapter.
        if (mResource != null) {
            initView()
        }
    }

    interface MoreActionListener {
        fun onSaveClick(attachable: Attachable?)

        fun onShareTo(resource: DiscoverSingleResource?)

        fun onReportContent(resource: DiscoverSingleResource?)
    }

    companion object {

        @JvmStatic
        fun newInstance(resource: DiscoverSingleResource?,
                        actionTypes: List<Int>?): ResourceMoreActionDialogFragment {
            return ResourceMoreActionDialogFragment()
                    .applyArguments {
                        putParcelable("discover_single_resource", resource)
                        // The list is copied into an ArrayList because the Bundle stores an
                        // ArrayList; a null list stays null.
                        putIntegerArrayList("action_types", actionTypes?.let { ArrayList(it) })
                    }
        }
    }
}

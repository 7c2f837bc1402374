/*
 * Shows a bottom sheet listing flag reasons fetched from the API so the user can pick one for the
 * resource given by the source id, then hands the choice on to FlagReasonAdditionalDialogFragment.
 * onCreate reads the id and any earlier choice from the arguments, and onViewCreated builds the
 * list, wires the Next button and starts the fetch. Row taps arrive at onItemClick, which keeps a
 * single item marked selected and stores it in mSelectedFlagReason, the value that Next passes on.
 */
package com.edmodo.app.page.discover2.detail.resource.flag

import android.os.Bundle
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.getFragment
import com.edmodo.app.model.datastructure.flag.FlagReason
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.BrowserUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.widget.bottomsheet.ShowOnResumeBottomSheetDialogFragment
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class FlagReasonSelectDialogFragment : ShowOnResumeBottomSheetDialogFragment() {

    companion object {
        /**
         * These keys must match the ones read back in onCreate.
         */
        fun newInstance(sourceId: Long, selectedFlagReason: FlagReason?): FlagReasonSelectDialogFragment {
            return FlagReasonSelectDialogFragment().applyArguments {
                putLong("source_id", sourceId)
                putParcelable("flag_reason", selectedFlagReason)
            }
        }
    }

    /**
     * Stays 0 when no arguments were given; it is passed on unchanged to the next dialog.
     */
    private var mSourceId = 0L
    /**
     * Starts as the reason given to newInstance, so reopening the sheet keeps the earlier choice;
     * replaced on each row tap.
     */
    private var mSelectedFlagReason: FlagReason? = null

    private var mAdapter: FlagReasonSelectAdapter? = null

    @LayoutRes
    override fun getLayoutId() = R.layout.dialog_fragment_resource_flag_reason_select

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // RecyclerView
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mAdapter = FlagReasonSelectAdapter(object : FlagReasonSelectViewHolder.OnItemClickViewHolderListener {
            override fun onItemClick(position: Int) {
                getFragment().onItemClick(position)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // With no item animator, the change notifications from onItemClick redraw rows without
        // animation.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null

        // The next dialog is shown through the same fragment manager before this one is dismissed.
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            showFlagReasonAdditionalDialog()
            dismiss()
        }

        // init Flag Reason
        if (mSelectedFlagReason == null)
            // Next stays disabled until a reason exists, either passed in or picked by a tap.
            requireView().findViewById<Button>(R.id.btnNext).isEnabled = false

        // Read Guide
        requireView().findViewById<TextView>(R.id.tvReadGuide).text = getReadGuide()
        requireView().findViewById<TextView>(R.id.tvReadGuide).movementMethod = LinkMovementMethod.getInstance()

        // Flag Reason data from API
        getFlagReason()
    }


    /**
     * onCreate runs before onViewCreated, so these fields are set before the view code reads
     * mSelectedFlagReason.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            mSourceId = bundle.getLong("source_id")
            mSelectedFlagReason = bundle.getParcelable("flag_reason")
        }
    }

    private fun showFlagReasonAdditionalDialog() {
        val flagReasonAdditionalDialogFragment = FlagReasonAdditionalDialogFragment.newInstance(mSourceId, mSelectedFlagReason)
        // show can throw IllegalStateException, such as after the state has been saved; it is only
        // printed, and then no next dialog appears.
        try {
            fragmentManager?.let {
                flagReasonAdditionalDialogFragment.show(
                    it,
                    FlagReasonAdditionalDialogFragment::class.java.simpleName
                )
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    private fun getReadGuide(): Spannable? {
        val readMoreClickable = LinkifiedText(
            getString(R.string.community_guide),
            LinkUtil.COLOR_LINK,
            false,
            View.OnClickListener {
                activity?.let { BrowserUtil.launchEdmodoCustomTab(it, AppSettings.current.communityGuidelinesUrl) }
            })
        return LinkUtil.linkifyString("${getString(R.string.read_edmodo)} ${getString(R.string.community_guide)}", readMoreClickable)
    }

    /**
     * Walks every item, marking and storing the tapped one and clearing any other that is marked.
     * Example: with item 1 marked and item 3 tapped, item 3 is set and notified, then item 1 is
     * cleared and notified, so two rows redraw.
     */
    private fun onItemClick(position: Int) {
        requireView().findViewById<Button>(R.id.btnNext).isEnabled = true
        mAdapter?.list?.forEachIndexed { index: Int, flagReason: FlagReason ->
            if (index == position) {
                mSelectedFlagReason = flagReason
                // A marked row's views are disabled by the holder, so taps on it normally never
                // arrive; if they do, nothing is notified.
                if (!flagReason.isSelect) {
                    flagReason.isSelect = true
                    mAdapter?.notifyItemChanged(position, false)
                }
            } else if (flagReason.isSelect) {
                flagReason.isSelect = false
                mAdapter?.notifyItemChanged(index)
            }
        }
    }

    /**
     * The request runs on an IO context and the result is handled back on the UI; a null result
     * leaves the list empty and the peek height untouched.
     */
    private fun getFlagReason() {
        getFragment().launchUI {
            val listFlagReason: List<FlagReason>? = withIO { OneAPI.service.getFlaggingReason() }
            listFlagReason?.let {
                if (mSelectedFlagReason != null) {
                    mSelectedFlagReason?.let { flagReason ->
                        val flagReasonFind = listFlagReason.firstOrNull { it.id == flagReason.id }
                        flagReasonFind?.isSelect = true
                    }
                }
                mAdapter?.add(listFlagReason)
                setupPeekHeight()
            }
        }
    }

}

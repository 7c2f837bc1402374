/*
 * Binds an onboarding checklist card in the stream list, switching between a collapsed summary and
 * an expanded view based on the model's collapsed flag. When collapsed, it shows a title, a
 * completed-count text and a progress bar, and hides the main container. When expanded, it shows
 * an avatar and a help link, and hands the checklist items to OnboardingCheckboxItemAdapter for
 * the inner RecyclerView. The arrow icon flips the flag on the model object itself, rebinds this
 * holder and then reports the change to the callback. hideView removes the card from view for rows
 * that should not appear.
 */
package com.edmodo.app.page.stream.list.views

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.datastructure.onboarding.OnboardingChecklists
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.ui.util.ImageUtil

/**
 * A null mCallback still lets the card bind, but the arrow click then does nothing.
 */
class OnboardingChecklistsViewHolder(itemView: View, private val mCallback: MessageCallback?) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * One adapter lives for the life of this holder and gets the same callback, so item clicks
     * inside the list reach the same listener.
     */
    private val mAdapter = OnboardingCheckboxItemAdapter(mCallback)
    private val mRootView = itemView.findViewById<View>(R.id.rootView)
    private val mChecklistsRv = itemView.findViewById<RecyclerView>(R.id.recyclerviewChecklists)
    private val mSenderDateTv = itemView.findViewById<TextView>(R.id.textviewDate)
    private val mSenderRecipientTv =
        itemView.findViewById<TextView>(R.id.textviewSenderRecipient)
    private val mAvatarIv = itemView.findViewById<ImageView>(R.id.imageViewAvatar)
    private val mMenuIv = itemView.findViewById<ImageView>(R.id.imageViewMenu2)
    private val mProgressBar = itemView.findViewById<ProgressBar>(R.id.progressbarProcess)
    private val mHelpTv = itemView.findViewById<TextView>(R.id.textviewHelp)
    private val mProcessTv = itemView.findViewById<TextView>(R.id.textviewProcess)
    private val mMainContainerLl =
        itemView.findViewById<LinearLayout>(R.id.linearlayoutWidgetMainContainer)

    companion object {
        val LAYOUT_ID = R.layout.stream_layout_onboarding_checklists
    }

    /**
     * The inner list is set up once per holder, so each bind only swaps data and the divider
     * decoration is never added twice.
     */
    init {
        mChecklistsRv.layoutManager = LinearLayoutManager(itemView.context)
        mChecklistsRv.adapter = mAdapter
        mChecklistsRv.addItemDecoration(
            EdmodoDividerItemDecoration(
                itemView.context,
                DividerItemDecoration.VERTICAL
            )
        )
    }

    fun showChecklists(checklist: OnboardingChecklists) {
        val checklistItems = checklist.checklist
        val completd = checklist.completd
        val collapsed = checklist.collapsed
        if (collapsed) {
            mAvatarIv.visibility = View.GONE
            mSenderRecipientTv.text = itemView.resources.getString(R.string.classroom_setup)
            mProcessTv.visibility = View.VISIBLE
            // Counts come straight from the two list sizes: with 2 completed and 5 items, the text
            // is built from (2, 5), and the bar below gets max 5 and progress 2.
            mProcessTv.text = itemView.resources.getString(
                R.string.x_by_y_completed,
                completd.size,
                checklistItems.size
            )
            mProgressBar.max = checklistItems.size
            mProgressBar.progress = completd.size
            mProgressBar.visibility = View.VISIBLE
            mMenuIv.setImageResource(R.drawable.ic_svg_arrow_down_gray)
            // The collapsed branch leaves the adapter's data untouched, since the container that
            // shows it is hidden.
            mMainContainerLl.visibility = View.GONE
        } else {
            ImageUtil.loadUserAvatarImage(
                mAvatarIv.context,
                R.mipmap.ic_launcher,
                R.mipmap.ic_launcher,
                mAvatarIv,
                ImageUtil.CircleRadius.MIDDLE
            )
            mSenderRecipientTv.text = itemView.resources.getString(R.string.edmodo)
            mProgressBar.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the space of the progress text, so the header does
            // not shift between states.
            mProcessTv.visibility = View.INVISIBLE
            mAvatarIv.visibility = View.VISIBLE
            mAdapter.setCompleted(checklistItems)
            mMainContainerLl.visibility = View.VISIBLE
            mMenuIv.setImageResource(R.drawable.ic_svg_arrow_up_gray)
            // The help listener is set only on expanded binds, while the container holding it is
            // visible.
            mHelpTv.setOnClickListener {
                onGoToHelp()
            }
        }
        // This listener is set again on every bind and captures this checklist. The model is
        // changed first and redrawn here, so the arrow updates before the callback hears of the
        // change.
        mMenuIv.setOnClickListener {
            if (mCallback != null) {
                checklist.collapsed = !checklist.collapsed
                showChecklists(checklist)
                mCallback.onCollapseItem(checklist)
            }
        }
    }

    /**
     * Opens the help center page in the app's web view screen, titled with the help string and
     * using the path from the current app settings.
     */
    private fun onGoToHelp() {
        ActivityUtil.startActivity(
            itemView.context,
            EdmodoWebViewActivity.createIntent(
                itemView.resources.getString(R.string.help),
                AppSettings.current.helpCenterPath,
                null
            )
        )
    }

    /**
     * Zeroes only the top margin and hides the whole root, so the row takes no visible space in
     * the list.
     */
    fun hideView() {
        val params: RecyclerView.LayoutParams = mRootView.layoutParams as RecyclerView.LayoutParams
        params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin)
        mRootView.layoutParams = params
        mRootView.visibility = View.GONE
    }
}

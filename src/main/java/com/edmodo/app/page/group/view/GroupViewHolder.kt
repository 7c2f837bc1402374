package com.edmodo.app.page.group.view

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.common.view.EdmodoViewHoldable
import com.edmodo.app.util.Check
import com.edmodo.app.util.ClassColorUtil
import com.edmodo.library.core.kotlin.setOnClickListener

class GroupViewHolder internal constructor(view: View,
                                           private val mListener: GroupViewHolderListener,
                                           private val mIsNeedShowRestore: Boolean)
    : RecyclerView.ViewHolder(view), EdmodoViewHoldable<GroupMembership?> {

    // Widgets
    private val mClassColorView: View = view.findViewById(R.id.classColorView)
    private val mNameTextView: TextView = view.findViewById(R.id.textViewGroupName)
    private val mInfoTextView: TextView = view.findViewById(R.id.textViewGroupInfo)
    private val mBadgeTextView: TextView = view.findViewById(R.id.textViewBadgeCount)
    private val mBtnRestore: Button = view.findViewById(R.id.btnRestore)

    // Data
    private var mGroupMembership: GroupMembership? = null

    init {
        // With restore shown the whole row is not clickable; only the Restore button triggers
        // onGroupClick.
        if (!mIsNeedShowRestore) {
            // The 1000 argument is passed with the click handler, the same value the Restore
            // button uses.
            view.setOnClickListener(1000) {
                mListener.onGroupClick(mGroupMembership)
            }
        }
    }

    override fun setData(groupMembership: GroupMembership?) {
        // Stored before the listeners run, since click handlers read this field rather than the
        // value captured at bind time.
        mGroupMembership = groupMembership
        // Display class color for this membership
        ClassColorUtil.setColor(mClassColorView, groupMembership)

        val group: Group? = if (groupMembership != null) groupMembership.group else null
        // Set label
        if (group != null) {
            mNameTextView.text = group.name
        } else {
            // Cleared explicitly because recycled holders would otherwise keep the previous
            // group's name.
            mNameTextView.text = ""
        }

        val membership = mGroupMembership
        // Show the Restore button only to owners when restoring is enabled
        val isNeedRestore = mIsNeedShowRestore && membership != null && membership.isOwner
        mBtnRestore.visibility = if (isNeedRestore) View.VISIBLE else View.GONE
        // The listener is set only while the button is visible; a hidden button keeps any earlier
        // listener.
        if (isNeedRestore) {
            mBtnRestore.setOnClickListener(1000) {
                // onClick restore button will process the same action as onClick the item
                mListener.onGroupClick(mGroupMembership)
            }
        }

        // Set badge
        val posts: String? = groupMembership?.newPostsCount
        // "99+" is shown when the new posts count exceeds display capacity
        if ("99+" == posts || (!Check.isNullOrEmpty(posts) && posts?.toInt() ?: 0 > 0)) {
            mBadgeTextView.visibility = View.VISIBLE
            // Show new posts count in the badge
            mBadgeTextView.text = posts
        } else {
            mBadgeTextView.visibility = View.GONE
        }

        setGroupInfoSubTitle(group)
    }

    /**
     *
     * This method is used to set the content of mInfoTextView for group adapter
     * The content includes the group members & small groups number
     *
     * @param group this is the group class, it's used to get the number of members and small groups
     */
    private fun setGroupInfoSubTitle(group: Group?) {
        val resources = mInfoTextView.context.resources
        // note: this may be null if this membership didn't include group info
        val memberNum = group?.numMembers ?: 0
        val memberString = resources.getQuantityString(R.plurals.x_members_plural, memberNum, memberNum)

        val smallGroupNum = group?.numSmallGroups ?: 0
        val text: String
        // Small groups are appended only when at least one exists, giving text like members and
        // small groups joined by x_and_y.
        if (smallGroupNum > 0) {
            val smallGroups = resources.getQuantityString(R.plurals.x_small_groups_plural, smallGroupNum, smallGroupNum)
            text = resources.getString(R.string.x_and_y, memberString, smallGroups)
        } else {
            text = memberString
        }

        mInfoTextView.text = text
    }

    interface GroupViewHolderListener {
        fun onGroupClick(groupMembership: GroupMembership?)
    }

    companion object {

        val LAYOUT_ID = R.layout.classes_list_item
    }
}

package com.edmodo.app.page.stream.recipients.views

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.util.ClassColorUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent

/**
 * The view to present groups and small groups in the recipients list.
 */
class GroupRecipientViewHolder(itemView: View, isSmallGroup: Boolean) : RecyclerView.ViewHolder(
    itemView
) {
    /**
     * The isSmallGroup constructor argument is used only in init for padding; setGroup gets its
     * own flag for each bind.
     */
    private val mRootRelativeLayout: RelativeLayout =
        itemView.findViewById(R.id.relativeLayoutRoot)
    private val mGroupColorView: View = itemView.findViewById(R.id.viewGroupColor)
    private val mNameTextView: TextView = itemView.findViewById(R.id.textViewName)
    private val mDescriptionTextView: TextView = itemView.findViewById(R.id.textViewDescription)
    private val mSelectedCheckBox: CheckBox = itemView.findViewById(R.id.checkBoxSelected)
    private var mGroup: Group? = null

    /**
     * Every view is set on each call, including clearing the description for small groups, so a
     * recycled holder keeps nothing from its last group.
     */
    fun setGroup(groupMembership: GroupMembership, isSelected: Boolean, isSmallGroup: Boolean) {
        mGroup = groupMembership.group
        ClassColorUtil.setColor(mGroupColorView, groupMembership)
        mNameTextView.setText(mGroup?.name)
        if (isSmallGroup) {
            mDescriptionTextView.setVisibility(View.GONE)
            mDescriptionTextView.setText(null)
        } else {
            mDescriptionTextView.setVisibility(View.VISIBLE)
            val context: Context = mDescriptionTextView.getContext()
            mDescriptionTextView.setText(getStudentAndSmallGroupString(context, mGroup))
        }
        mSelectedCheckBox.setChecked(isSelected)
    }

    /**
     * Get the "Students (x)" or "Students (x) and Small Groups (y)" string depending
     * on whether there are any small groups for the provided group. "Small Groups (y)" only
     * applies to teachers. If "Small Groups (y)" does not show in the string, "and" is
     * also omitted.
     *
     * @param group The group.
     *
     * @return A string representing the number of students in the group, and number of small
     * groups in the group if the current user is a teacher.
     */
    private fun getStudentAndSmallGroupString(context: Context, group: Group?): String {
        // A null group counts as zero members and zero small groups, so the text still reads as a
        // zero count.
        val numMembers = if (group != null) group.numMembers else 0
        // "Students (x)"
        var studentString =
            context.getResources().getQuantityString(R.plurals.x_members_plural, numMembers, numMembers)
        val userType = Session.getCurrentUserType()

        val numSection =
            if (group != null) group.numSmallGroups else 0
        // Small groups are added only when there is at least one and the user type is 1. Otherwise
        // the plain members string is returned, with no "and". For example 12 members and 2 small
        // groups give the x_and_y string made from both plural strings.
        if (numSection > 0 && userType == User.TYPE_TEACHER) {
            val sectionString = context.getResources().getQuantityString(
                R.plurals.x_small_groups_plural,
                numSection,
                numSection
            )
            studentString = context.getString(R.string.x_and_y, studentString, sectionString)
        }
        return studentString
    }

    companion object {
        val LAYOUT_ID: Int = R.layout.group_recipient_item
    }

    init {
        mRootRelativeLayout.setOnClickListener(View.OnClickListener {
            // Copied to a local so the null check and the post use the same value even if the
            // holder is rebound.
            val group = mGroup
            if (group != null) {
                EventBusUtil.post(SubscribeEvent.GroupRecipientClicked(group))
            }
        })
        val res = mRootRelativeLayout.getResources()
        val spacing16 = res.getDimensionPixelSize(R.dimen.guide_spacing_16)
        // Small groups get a 48 start padding against 16 for main groups, which indents them under
        // their parent.
        if (isSmallGroup) {
            val spacing48 = res.getDimensionPixelSize(R.dimen.guide_spacing_48)
            mRootRelativeLayout.setPaddingRelative(spacing48, spacing16, spacing16, spacing16)
        } else {
            mRootRelativeLayout.setPaddingRelative(spacing16, spacing16, spacing16, spacing16)
        }
    }
}

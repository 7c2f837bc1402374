/*
 * Builds a permission picker list of up to four rows: read-write, read-only, a spacer and
 * co-teacher. Each row appears only when GroupUserPermissionManager grants the current user's role
 * the matching permission, and the spacer and co-teacher rows also need the member's role to be
 * teacher or co-teacher. visiblePositions() turns those checks into an ordered list of row ids,
 * and getItemViewType and onBindViewHolder both look up each adapter position there. getItemCount
 * repeats the same checks, so the two must change together. Each checkbox row is checked when its
 * GroupMembership type equals the callback's current permission level, and a tap reports that type
 * back through the callback.
 */
package com.edmodo.app.page.group.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.SpacerItemBinding
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.page.common.view.SpacerViewHolder
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.app.page.group.role.Role
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil

/**
 * Adapter for select permission view.
 *
 * Shows Read-Write and Read-Only items labelled by the current member's role,
 * followed by a spacer and a Co-Teacher item when the member is a teacher or co-teacher.
 */
class SelectPermissionAdapter(
        private var mCurrentUserRole: Role?,
        private var mCurrentMemberRole: Role?,
        private val mCallback: SelectPermissionAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Row ids, in display order; visiblePositions() maps each adapter position to one of them, so
     * getItemViewType and onBindViewHolder agree.
     */
    companion object {
        /**
         * The row ids equal adapter positions only when every row is permitted. For example,
         * without the read-write permission, position 0 holds POSITION_READ_ONLY and position 1
         * holds POSITION_SPACER.
         */
        private const val POSITION_READ_WRITE = 0
        private const val POSITION_READ_ONLY = 1
        private const val POSITION_SPACER = 2
        private const val POSITION_CO_TEACHER = 3
        private const val TYPE_IMAGE_TEXT_CHECKBOX = 0
        private const val TYPE_SPACER = 1
        /**
         * getItemViewType returns this for a position that visiblePositions() does not contain,
         * and onCreateViewHolder sends it to the else branch.
         */
        private const val TYPE_UNKNOWN = 404
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_IMAGE_TEXT_CHECKBOX -> ImageTextCheckBoxViewHolder(
                    ViewUtil.inflateView(ImageTextCheckBoxViewHolder.LAYOUT_ID, parent)
            )
            TYPE_SPACER -> {
                val binder = SpacerItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                )
                SpacerViewHolder(binder)
            }
            else -> {
                // The error is logged rather than thrown, and a placeholder holder is returned so
                // RecyclerView still gets a ViewHolder.
                ExceptionLogUtil.log(IllegalArgumentException("Invalid view type."))
                UnknownTypeViewHolder(parent)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type: Int
        val selected: Boolean
        val labelResId: Int

        // getOrElse gives -1 for a position past the end of the visible list, which falls through
        // to the else branch.
        when (visiblePositions().getOrElse(position) { -1 }) {
            POSITION_READ_WRITE -> {
                type = GroupMembership.TYPE_READ_WRITE_MEMBER
                // The check state comes from the host on every bind, so calling
                // notifyDataSetChanged after a selection changes is enough to move the check.
                selected = mCallback.getCurrentPermissionLevel() == type
                labelResId = getReadWriteText()
            }
            POSITION_READ_ONLY -> {
                type = GroupMembership.TYPE_READ_ONLY_MEMBER
                selected = mCallback.getCurrentPermissionLevel() == type
                labelResId = getReadOnlyText()
            }
            POSITION_CO_TEACHER -> {
                type = GroupMembership.TYPE_CO_TEACHER
                selected = mCallback.getCurrentPermissionLevel() == type
                labelResId = R.string.co_teacher
            }
            // The spacer holder has nothing to bind.
            POSITION_SPACER -> return
            else -> {
                ExceptionLogUtil.log(IllegalArgumentException("Invalid GroupMemberShip Type"))
                // 404 marks an invalid permission type; nothing is bound
                type = 404
                labelResId = R.string.unknown
                selected = false
            }
        }
        // Only the read-write, read-only and co-teacher rows reach this cast. getItemViewType maps
        // those rows to TYPE_IMAGE_TEXT_CHECKBOX, so the holder is an ImageTextCheckBoxViewHolder.
        if (type != 404) {
            (holder as ImageTextCheckBoxViewHolder).setViews(labelResId, selected, View.OnClickListener {
                // The listener gets the GroupMembership type captured for this row, not the
                // adapter position.
                mCallback.onPermissionSelected(type)
            })
        }
    }

    override fun getItemViewType(position: Int): Int {
        // This uses the same lookup as onBindViewHolder, so each checkbox row is bound to an
        // ImageTextCheckBoxViewHolder.
        return when (visiblePositions().getOrElse(position) { -1 }) {
            POSITION_READ_WRITE,
            POSITION_READ_ONLY,
            POSITION_CO_TEACHER -> TYPE_IMAGE_TEXT_CHECKBOX
            POSITION_SPACER -> TYPE_SPACER
            else -> TYPE_UNKNOWN
        }
    }

    /**
     * The count grows from flags 128, 256 and 512, and each adapter position is mapped through
     * visiblePositions() to the row it shows, so only the permitted rows appear.
     */
    override fun getItemCount(): Int {
        // Each condition mirrors a branch of visiblePositions(), so the count equals that list's
        // size. For example, a user allowed read-write and co-teacher, viewing a teacher member,
        // gets 1 + 2 = 3 rows.
        var count = 0
        if (GroupUserPermissionManager.checkPermission(mCurrentUserRole, GroupUserPermissionManager.SET_MEMBER_READ_WRITE)) {
            ++count
        }
        if (GroupUserPermissionManager.checkPermission(mCurrentUserRole, GroupUserPermissionManager.SET_MEMBER_READ_ONLY)) {
            ++count
        }
        // Spacer and co-teacher items only for teacher or co-teacher members.
        if (GroupUserPermissionManager.checkPermission(mCurrentUserRole, GroupUserPermissionManager.SET_MEMBER_CO_TEACHER)
                && (GroupUserPermissionManager.isTeacher(mCurrentMemberRole) || GroupUserPermissionManager.isCoTeacher(mCurrentMemberRole))) {
            // The two rows are added together: the spacer and the co-teacher row.
            count += 2 // 0: read/write, 1: read only, 2: space, 3: co-teacher
        }
        return count
    }

    /**
     * The list is rebuilt from the current roles on each call. The order of the adds sets the
     * display order of the rows.
     */
    private fun visiblePositions(): List<Int> {
        val positions = ArrayList<Int>()
        if (GroupUserPermissionManager.checkPermission(mCurrentUserRole, GroupUserPermissionManager.SET_MEMBER_READ_WRITE)) {
            positions.add(POSITION_READ_WRITE)
        }
        if (GroupUserPermissionManager.checkPermission(mCurrentUserRole, GroupUserPermissionManager.SET_MEMBER_READ_ONLY)) {
            positions.add(POSITION_READ_ONLY)
        }
        if (GroupUserPermissionManager.checkPermission(mCurrentUserRole, GroupUserPermissionManager.SET_MEMBER_CO_TEACHER)
                && (GroupUserPermissionManager.isTeacher(mCurrentMemberRole) || GroupUserPermissionManager.isCoTeacher(mCurrentMemberRole))) {
            positions.add(POSITION_SPACER)
            positions.add(POSITION_CO_TEACHER)
        }
        return positions
    }

    /**
     * A teacher or co-teacher member gets member_teacher and a student gets
     * member_student_contributor. A null or any other role gets unknown.
     */
    private fun getReadWriteText(): Int {
        if (mCurrentMemberRole == null) {
            return R.string.unknown
        }
        return when {
            GroupUserPermissionManager.isTeacher(mCurrentMemberRole) ||
                    GroupUserPermissionManager.isCoTeacher(mCurrentMemberRole) -> R.string.member_teacher
            GroupUserPermissionManager.isStudent(mCurrentMemberRole) -> R.string.member_student_contributor
            else -> R.string.unknown
        }
    }

    /**
     * Any non-null member role gets the same read-only label.
     */
    private fun getReadOnlyText(): Int {
        return if (mCurrentMemberRole != null) {
            R.string.member_teacher_or_student_read_only
        } else {
            R.string.unknown
        }
    }

    /**
     * The host supplies the member's current level and receives the chosen GroupMembership type.
     */
    interface SelectPermissionAdapterListener {
        fun getCurrentPermissionLevel(): Int

        fun onPermissionSelected(permissionLevel: Int)
    }
}

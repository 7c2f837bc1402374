/*
 * Builds the settings rows for a small group as a RecyclerView list whose contents depend on the
 * viewer's role. onBindViewHolder and getItemViewType share one slot order from the companion, and
 * for owners both shift each adapter position by two so the first two slots are skipped.
 * getItemCount then trims rows from the end when permissions are missing. Edits to the name and
 * the read-only switch are written straight into the shared group, and the listener is then told
 * through onGroupUpdated.
 */
package com.edmodo.app.page.group.view

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.common.view.SectionHeaderViewHolder
import com.edmodo.app.page.common.view.SwitchItemViewHolder
import com.edmodo.app.page.common.view.TextButtonNegativeViewHolder
import com.edmodo.app.page.common.view.TextButtonPositiveViewHolder
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.app.page.group.role.Role

class GroupSettingsSmallGroupAdapter(group: Group?,
                                     private val mCurrentMemberRole: Role?,
                                     listener: BaseGroupSettingsAdapter.BaseGroupSettingsAdapterListener?)
    : BaseGroupSettingsAdapter(group, listener), GroupUserInputTextWatcher.GroupUserInputTextWatcherListener {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val group = mGroup
        // Turns the adapter position into a slot; for an owner, adapter position 0 becomes slot 2,
        // the profile header.
        var current = position

        // Owners skip the access header and the withdraw button
        if (GroupUserPermissionManager.isOwner(mCurrentMemberRole)) {
            current += 2
        }

        when (current) {
            POSITION_ACCESS_HEADER -> if (holder is SectionHeaderViewHolder) {
                holder.setSectionName(R.string.label_access)
            }
            POSITION_PROFILE_HEADER -> if (holder is SectionHeaderViewHolder) {
                holder.setSectionName(R.string.profile)
            }
            POSITION_ADVANCED_HEADER -> if (holder is SectionHeaderViewHolder) {
                holder.setSectionName(R.string.advanced)
            }
            // Input rows are bound only when a group is present; with a null group a recycled
            // holder keeps whatever it last showed.
            POSITION_NAME_INPUT -> if (group != null) {
                if (holder is LabelEditTextViewHolder) {
                    // The watcher writes typed text into the group and then calls
                    // onGroupUserInputChange, which passes the change on to the listener.
                    holder.setViews(R.string.name, group.name, GroupUserInputTextWatcher(group, GroupUserInputTextWatcher.TARGET_NAME, this))
                }
            }
            POSITION_READ_ONLY_SWITCH -> if (group != null) {
                if (holder is SwitchItemViewHolder) {
                    // The switch starts checked when defaultMembershipTypeInt is 1, and each
                    // toggle writes the matching membership type string back to the group.
                    holder.setViews(R.string.read_only_setting, group.defaultMembershipTypeInt == 1) { _, isChecked ->
                        if (isChecked) {
                            group.defaultMembershipType = "read_only_member"
                        } else {
                            group.defaultMembershipType = "read_write_member"
                        }
                        mListener?.onGroupUpdated()
                    }
                }
            }
            POSITION_WITHDRAW_BUTTON -> if (holder is TextButtonPositiveViewHolder) {
                onBindWithdrawButton(group, holder, mListener)
            }
            POSITION_ARCHIVE_BUTTON -> if (holder is TextButtonPositiveViewHolder) {
                onBindArchiveButton(group, holder, mListener)
            }
            POSITION_DELETE_BUTTON -> if (holder is TextButtonNegativeViewHolder) {
                onBindDeleteButton(group, holder, mListener)
            }
        }
    }

    override fun getItemCount(): Int {
        // Starts from all eight slots; for example, an owner with both permissions gets 8 - 2 = 6
        // rows, covering slots 2 to 7.
        var count = POSITION_END
        if (GroupUserPermissionManager.isOwner(mCurrentMemberRole)) {
            count -= 2
        }
        // Without permission 1024 one row is dropped from the end; with 2048 also missing, a
        // second. Example: a non-owner with neither permission gets 8 - 2 = 6 rows, at
        // indexes 0..5, so the last rows shown stop before the archive and delete buttons.
        if (!GroupUserPermissionManager.checkPermission(mCurrentMemberRole, GroupUserPermissionManager.ARCHIVE_GROUP)) {
            --count
        }

        if (!GroupUserPermissionManager.checkPermission(mCurrentMemberRole, GroupUserPermissionManager.DELETE_GROUP)) {
            --count
        }
        return count
    }

    override fun getItemViewType(position: Int): Int {
        var current = position

        if (GroupUserPermissionManager.isOwner(mCurrentMemberRole)) {
            current += 2
        }

        // 404 marks an unknown position
        var viewType = TYPE_UNKNOWN
        // Each slot maps to exactly one view type, so the holder created for a slot matches the
        // is-check that onBindViewHolder applies to it.
        when (current) {
            POSITION_ACCESS_HEADER, POSITION_PROFILE_HEADER, POSITION_ADVANCED_HEADER -> viewType = TYPE_SECTION_HEADER
            POSITION_NAME_INPUT -> viewType = TYPE_TEXT_INPUT
            POSITION_READ_ONLY_SWITCH -> viewType = TYPE_SWITCH
            POSITION_WITHDRAW_BUTTON, POSITION_ARCHIVE_BUTTON -> viewType = TYPE_TEXT_BUTTON_POSITIVE
            POSITION_DELETE_BUTTON -> viewType = TYPE_TEXT_BUTTON_NEGATIVE
        }
        return viewType
    }

    override fun onGroupUserInputChange() {
        // The name watcher calls this after each text change.
        mListener?.onGroupUpdated()
    }

    companion object {

        /**
         * This is the slot order for a non-owner; changing it changes binding and view types
         * together, because both methods read these values.
         */
        private val POSITION_ACCESS_HEADER = 0
        private val POSITION_WITHDRAW_BUTTON = 1
        private val POSITION_PROFILE_HEADER = 2
        private val POSITION_NAME_INPUT = 3
        private val POSITION_ADVANCED_HEADER = 4
        private val POSITION_READ_ONLY_SWITCH = 5
        private val POSITION_ARCHIVE_BUTTON = 6
        private val POSITION_DELETE_BUTTON = 7
        private val POSITION_END = 8
    }
}

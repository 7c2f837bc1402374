/*
 * Drives the group settings list as a fixed table of positions 0 to 17. getItemViewType maps each
 * position to a row kind, and onBindViewHolder fills that row from the current mGroup. Rows that
 * do not apply to this group or role get TYPE_UNKNOWN instead of being removed, so positions never
 * shift; only the archive and delete rows at the end are trimmed through getItemCount. Switch and
 * text rows write straight into the shared mGroup and report through onGroupUpdated. The lock and
 * reset-code actions call OneAPI inside withIO, replace mGroup with the server's copy and rebind
 * every row.
 */
package com.edmodo.app.page.group.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.GroupSettingsInstitutionItemBinding
import com.edmodo.app.model.datastructure.oneapi.GroupMetadata
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.view.SectionHeaderViewHolder
import com.edmodo.app.page.common.view.SwitchItemViewHolder
import com.edmodo.app.page.common.view.TextAreaViewHolder
import com.edmodo.app.page.common.view.TextButtonNegativeViewHolder
import com.edmodo.app.page.common.view.TextButtonPositiveViewHolder
import com.edmodo.app.page.group.isEnterpriseGroup
import com.edmodo.app.page.group.isPrivateGroup
import com.edmodo.app.page.group.isPublicGroupLevel
import com.edmodo.app.page.group.obtainMainType
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.app.page.group.role.Role
import com.edmodo.app.page.stream.composer.gif.GifStreamHelper
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.isEnterpriseUser
import com.edmodo.library.core.kotlin.inflate
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

import java.util.Locale

/**
 * Settings list for a group, shaped by the viewer's role: mCurrentMemberRole decides whether the
 * withdraw, institution, archive and delete rows appear. institutionListener is only handed to the
 * institution level holder.
 */
class GroupSettingsOwnerAdapter(
    group: Group?,
    groupMetadata: GroupMetadata?,
    private val mCurrentMemberRole: Role?,
    listener: BaseGroupSettingsAdapter.BaseGroupSettingsAdapterListener?,
    private val institutionListener: GroupInstitutionLevelView.OnGroupInstitutionLevelListener?
) :
    BaseGroupSettingsAdapter(group, listener), GroupUserInputTextWatcher.GroupUserInputTextWatcherListener {

    /**
     * Row indexes in display order. getItemViewType and onBindViewHolder both switch on these, so
     * a row moved here must be kept in step in both. The two institution positions are not
     * private, so code outside the adapter can address them.
     */
    companion object {
        // headers
        private const val POSITION_ACCESS_HEADER = 0
        const val POSITION_GROUP_INSTITUTION_HEADER = 9
        private const val POSITION_ADVANCED_HEADER = 11

        // layouts
        private const val POSITION_GROUP_CODE = 1
        private const val POSITION_LOCK_UNLOCK_GROUP_CODE = 2
        private const val POSITION_RESET_GROUP_CODE_BUTTON = 3
        private const val POSITION_WITHDRAW_BUTTON = 4
        private const val POSITION_PROFILE_HEADER = 5
        private const val POSITION_NAME_INPUT = 6
        private const val POSITION_SUBJECT_SELECTION = 7
        private const val POSITION_GRADE_SELECTION = 8
        const val POSITION_GROUP_INSTITUTION_LEVEL = 10
        private const val POSITION_READ_ONLY_SWITCH = 12
        private const val POSITION_MODERATE_POSTS_SWITCH = 13
        private const val POSITION_HIDE_FROM_PARENTS_SWITCH = 14
        private const val POSITION_DISABLE_GIPHY_SWITCH = 15
        private const val POSITION_ARCHIVE_BUTTON = 16
        private const val POSITION_DELETE_BUTTON = 17
        private const val POSITION_END = 18

        /**
         * View types for the two holders built in this class; every other type is created by the
         * base adapter.
         */
        private const val TYPE_GROUP_CODE = 8
        private const val TYPE_GROUP_INSTITUTION_LEVEL = 9
    }

    /**
     * Working copy of the institution choice, readable from outside but assigned only by
     * initInstitutionLevelStatus; updateInstitutionInfo edits it in place.
     */
    var institutionStatus: GroupInstitutionLevelView.GroupInstitutionLevelStatus? = null
        private set

    /**
     * The metadata field is assigned before the two setup calls run.
     */
    init {
        mGroupMetadata = groupMetadata
        initInstitutionLevelStatus()
        mapSubSubjects()
    }

    /**
     * Only the first listing entry is read; with no listing the type and name stay null and the id
     * falls back to 0L. Any group that isEnterpriseGroup rejects is recorded with the private main
     * type, public groups included.
     */
    private fun initInstitutionLevelStatus() {
        val mainType = if (isEnterpriseGroup(mGroup)) "main_type_enterprise_group" else "main_type_private_group"
        val listingType = mGroup?.groupListing?.getOrNull(0)?.listingType
        val listedInId = mGroup?.groupListing?.getOrNull(0)?.listedInId ?: 0L
        val institutionName = mGroup?.groupListing?.getOrNull(0)?.institutionName
        institutionStatus = GroupInstitutionLevelView.GroupInstitutionLevelStatus(
            initGroupMainType = mainType,
            initInstitutionType = listingType,
            initInstitutionId = listedInId,
            institutionName = institutionName
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = when (viewType) {
            TYPE_GROUP_CODE -> GroupCodeViewHolder(parent.inflate(GroupCodeViewHolder.LAYOUT_ID))
            TYPE_GROUP_INSTITUTION_LEVEL -> {
                // The binding's static inflate(LayoutInflater, ViewGroup, boolean) is looked up
                // and invoked reflectively with a null receiver; Boolean::class.java is Kotlin's
                // primitive boolean class, which that signature needs. Passing false leaves
                // attaching to the RecyclerView.
                val binding = GroupSettingsInstitutionItemBinding::class.java.getMethod(
                    "inflate",
                    LayoutInflater::class.java,
                    ViewGroup::class.java,
                    Boolean::class.java
                ).invoke(null, LayoutInflater.from(parent.context), parent, false)
                GroupInstitutionLevelViewHolder(binding as GroupSettingsInstitutionItemBinding, institutionListener)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
        return view
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With no group nothing is bound at all, so every row keeps whatever its holder last
        // showed.
        val group = mGroup ?: return
        // Each branch uses a safe cast or an is-check, so when a position's holder is not of the
        // expected class, that branch binds nothing.
        when (position) {
            POSITION_ACCESS_HEADER -> (holder as? SectionHeaderViewHolder)?.setSectionName(R.string.label_access)
            POSITION_GROUP_CODE -> (holder as? GroupCodeViewHolder)?.setGroupCode(group)
            // The label names the action a tap performs: a locked group offers unlock, an unlocked
            // one offers lock.
            POSITION_LOCK_UNLOCK_GROUP_CODE -> (holder as? TextButtonPositiveViewHolder)?.setViews(
                if (group.isLocked) {
                    group.orClassRes(R.string.unlock_group_code)
                } else {
                    group.orClassRes(R.string.lock_group_code)
                },
                lockUnlockOnClickListener
            )
            POSITION_RESET_GROUP_CODE_BUTTON -> {
                // Matches getItemViewType, which gives this row TYPE_UNKNOWN while the group is
                // locked.
                if (!group.isLocked && holder is TextButtonPositiveViewHolder) {
                    holder.setViews(
                        group.orClassRes(R.string.reset_group_code),
                        resetGroupCodeClickListener
                    )
                }
            }

            POSITION_WITHDRAW_BUTTON -> {
                // Owners get no withdraw button; getItemViewType gives this row TYPE_UNKNOWN for
                // them in the same way.
                if (!GroupUserPermissionManager.isOwner(mCurrentMemberRole)) {
                    onBindWithdrawButton(
                        group,
                        holder as? TextButtonPositiveViewHolder,
                        mListener
                    )
                }
            }

            POSITION_PROFILE_HEADER -> {
                (holder as? SectionHeaderViewHolder)?.setSectionName(
                    if (isNewGroupVersion()) R.string.name_and_description else R.string.profile
                )
            }

            // The watcher is built around this group and calls back onGroupUserInputChange on this
            // adapter.
            POSITION_NAME_INPUT -> {
                (holder as? LabelEditTextViewHolder)?.setViews(
                    R.string.name,
                    group.name,
                    GroupUserInputTextWatcher(group, 1, this)
                )
            }

            // The same position is a description text area in the new layout and a subject picker
            // in the old one, mirroring TYPE_TEXT_AREA versus TYPE_SELECT_ITEM in getItemViewType.
            POSITION_SUBJECT_SELECTION -> {
                if (isNewGroupVersion()) {
                    (holder as? TextAreaViewHolder)?.setViews(
                        R.string.description,
                        group.description,
                        GroupUserInputTextWatcher(group, 2, this)
                    )
                } else {
                    (holder as? SelectItemViewHolder)?.setViews(
                        R.string.subject_area,
                        subjectString,
                        View.OnClickListener { mListener?.onSelectSubjectClick() })
                }
            }

            POSITION_GRADE_SELECTION -> {
                if (!isNewGroupVersion()) {
                    (holder as? GradeLevelViewHolder)?.setGradeLevel()
                }
            }
            POSITION_GROUP_INSTITUTION_HEADER -> {
                if (hasPermissionToChangeInstitution() && (holder as? SectionHeaderViewHolder) != null) {
                    (holder as? SectionHeaderViewHolder)?.setSectionName(R.string.enterprise_group_type_public)
                }
            }
            POSITION_GROUP_INSTITUTION_LEVEL -> {
                if (hasPermissionToChangeInstitution() && holder is GroupInstitutionLevelViewHolder) {
                    holder?.setGroupInstitutionLevel(institutionStatus)
                }
            }
            POSITION_ADVANCED_HEADER ->
                (holder as? SectionHeaderViewHolder)?.setSectionName(R.string.advanced)

            // The switch starts on when defaultMembershipTypeInt equals 1; toggling writes the
            // matching membership string rather than a number, then reports the change.
            POSITION_READ_ONLY_SWITCH -> {
                (holder as? SwitchItemViewHolder)?.setViews(
                    R.string.read_only_setting,
                    group.defaultMembershipTypeInt == 1
                ) { _, isChecked ->
                    group.defaultMembershipType = if (isChecked) {
                        "read_only_member"
                    } else {
                        "read_write_member"
                    }
                    mListener?.onGroupUpdated()
                }
            }

            // As with the other switches, the change is written into the shared group object at
            // once and then reported through onGroupUpdated.
            POSITION_MODERATE_POSTS_SWITCH -> {
                if (holder is SwitchItemViewHolder) {
                    holder.setViews(
                        R.string.moderate_all,
                        group.isModeratePostsAndReplies
                    ) { _, isChecked ->
                        group.isModeratePostsAndReplies = isChecked
                        mListener?.onGroupUpdated()
                    }
                }
            }

            POSITION_HIDE_FROM_PARENTS_SWITCH -> {
                if (!isNewGroupVersion() && holder is SwitchItemViewHolder) {
                    holder.setViews(
                        R.string.hide_all_posts_from_parents,
                        group.isParentCannotViewPosts
                    ) { _, isChecked ->
                        group.isParentCannotViewPosts = isChecked
                        mListener?.onGroupUpdated()
                    }
                }
            }

            POSITION_DISABLE_GIPHY_SWITCH -> {
                // Guarded by the same GIF flag that getItemViewType checks for this position.
                if (GifStreamHelper.isGifABEnable() && holder is SwitchItemViewHolder) {
                    val labelId = group.orClassRes(R.string.group_member_gif_picker, 0)
                    holder.setViews(labelId, group.isEnableGifAttachment) { _, isChecked ->
                        group.isEnableGifAttachment = isChecked
                        mListener?.onGroupUpdated()
                    }
                }
            }

            POSITION_ARCHIVE_BUTTON ->
                onBindArchiveButton(
                    group, holder as? TextButtonPositiveViewHolder,
                    mListener
                )

            POSITION_DELETE_BUTTON ->
                onBindDeleteButton(
                    group, holder as? TextButtonNegativeViewHolder,
                    mListener
                )
        }
    }

    /**
     * Starts from 18 rows and drops one per missing archive or delete permission, trimming from
     * the end of the table; with neither permission the count is 16 and positions 0 to 15 are
     * shown.
     */
    override fun getItemCount(): Int {
        var count = POSITION_END
        if (!GroupUserPermissionManager.checkPermission(
                mCurrentMemberRole,
                GroupUserPermissionManager.ARCHIVE_GROUP
            )
        ) {
            count--
        }
        if (!GroupUserPermissionManager.checkPermission(
                mCurrentMemberRole,
                GroupUserPermissionManager.DELETE_GROUP
            )
        ) {
            count--
        }
        return count
    }

    /**
     * Conditional rows resolve to TYPE_UNKNOWN instead of being removed, so the positions of later
     * rows stay fixed.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            POSITION_ACCESS_HEADER -> TYPE_SECTION_HEADER
            POSITION_GROUP_CODE -> TYPE_GROUP_CODE
            POSITION_LOCK_UNLOCK_GROUP_CODE -> TYPE_TEXT_BUTTON_POSITIVE
            POSITION_RESET_GROUP_CODE_BUTTON -> {
                if (mGroup?.isLocked == true) {
                    TYPE_UNKNOWN
                } else {
                    TYPE_TEXT_BUTTON_POSITIVE
                }
            }

            POSITION_WITHDRAW_BUTTON -> {
                if (GroupUserPermissionManager.isOwner(mCurrentMemberRole)) {
                    TYPE_UNKNOWN
                } else {
                    TYPE_TEXT_BUTTON_POSITIVE
                }
            }

            POSITION_PROFILE_HEADER -> TYPE_SECTION_HEADER
            POSITION_NAME_INPUT -> TYPE_TEXT_INPUT
            POSITION_SUBJECT_SELECTION -> {
                if (isNewGroupVersion()) {
                    TYPE_TEXT_AREA
                } else {
                    TYPE_SELECT_ITEM
                }
            }

            POSITION_GRADE_SELECTION -> {
                if (isNewGroupVersion()) {
                    TYPE_UNKNOWN
                } else {
                    TYPE_GRADE_LEVEL
                }
            }

            // Both institution rows share hasPermissionToChangeInstitution, so they appear or
            // vanish together.
            POSITION_GROUP_INSTITUTION_HEADER -> {
                if (hasPermissionToChangeInstitution()) {
                    TYPE_SECTION_HEADER
                } else {
                    TYPE_UNKNOWN
                }
            }
            POSITION_GROUP_INSTITUTION_LEVEL -> {
                if (hasPermissionToChangeInstitution()) {
                    TYPE_GROUP_INSTITUTION_LEVEL
                } else {
                    TYPE_UNKNOWN
                }
            }
            POSITION_ADVANCED_HEADER -> TYPE_SECTION_HEADER
            POSITION_READ_ONLY_SWITCH, POSITION_MODERATE_POSTS_SWITCH -> TYPE_SWITCH
            POSITION_HIDE_FROM_PARENTS_SWITCH -> {
                if (isNewGroupVersion()) {
                    TYPE_UNKNOWN
                } else {
                    TYPE_SWITCH
                }
            }

            POSITION_DISABLE_GIPHY_SWITCH -> {
                if (!GifStreamHelper.isGifABEnable()) {
                    TYPE_UNKNOWN
                } else {
                    TYPE_SWITCH
                }
            }

            POSITION_ARCHIVE_BUTTON -> TYPE_TEXT_BUTTON_POSITIVE
            POSITION_DELETE_BUTTON -> TYPE_TEXT_BUTTON_NEGATIVE
            else -> TYPE_UNKNOWN
        }
    }

    /**
     * Callback for the watchers attached to the name and description rows, forwarded as a generic
     * group update.
     */
    override fun onGroupUserInputChange() {
        mListener?.onGroupUpdated()
    }

    /**
     * Only the subject row shows the subject, so just that position is refreshed after the base
     * class updates it.
     */
    override fun updateSubject(group: Group?) {
        super.updateSubject(group)
        notifyItemChanged(POSITION_SUBJECT_SELECTION)
    }

    /**
     * True in two cases: the new-group feature flag is on and the group itself is marked as the
     * new version, or the viewer is an enterprise user and the group's main type is enterprise or
     * private. It switches the profile header, swaps the subject row for a description, and hides
     * the grade and hide-from-parents rows.
     */
    private fun isNewGroupVersion(): Boolean {
        val mainType = obtainMainType(mGroup)

        return (isNewGroupUpdatesEnabled && mGroup?.isNewGroupVersion == true) ||
                // enterprise users keep the new layout for enterprise and private groups
                (isEnterpriseUser() &&
                        mainType in arrayOf("main_type_enterprise_group", "main_type_private_group"))
    }

    /**
     * All four must hold: enterprise user, enterprise or private group, not at the public level,
     * and owner role. For example, a non-owner enterprise user viewing a private group gets false,
     * and both institution rows are hidden.
     */
    private fun hasPermissionToChangeInstitution(): Boolean {
        return isEnterpriseUser() && (isEnterpriseGroup(mGroup) || isPrivateGroup(mGroup))
                && !isPublicGroupLevel(mGroup)
                && GroupUserPermissionManager.isOwner(mCurrentMemberRole)
    }

    private val lockUnlockOnClickListener = View.OnClickListener {
        fireGroupLockUnlockRequest()
    }

    /**
     * Acts only on an unlocked group. The request runs in withIO inside launchUI; on success the
     * server's group replaces mGroup and every row is rebound. A null reply and a NetworkError
     * both show the error toast; other exceptions are not caught here.
     */
    private val resetGroupCodeClickListener = View.OnClickListener {
        val group = mGroup
        if (group?.isLocked == false) {
            launchUI {
                try {
                    val groupWithNewCode =
                        withIO { OneAPI.getService().resetGroupCode(group.id) }

                    if (groupWithNewCode != null) {
                        mGroup = groupWithNewCode
                        ToastUtil.showShort(groupWithNewCode.orClassRes(R.string.reset_group_code_success))
                        mListener?.onGroupCodeChange(groupWithNewCode)
                        notifyDataSetChanged()
                    } else {
                        ToastUtil.showShort(group.orClassRes(R.string.reset_group_code_error))
                    }
                } catch (err: NetworkError) {
                    ToastUtil.showShort(group.orClassRes(R.string.reset_group_code_error))
                }
            }
        }
    }

    /**
     * Asks the server for the opposite of the current lock state and adopts the returned group as
     * mGroup. currentGroup is a snapshot taken before the call, so the failure toast is picked
     * from the old state: a failed request on a locked group reports an unlock error.
     */
    private fun fireGroupLockUnlockRequest() {
        val currentGroup = mGroup ?: return
        launchUI {
            try {
                val updatedGroup = withIO { OneAPI.getService().updateGroupStatus(currentGroup.id, isLocked = !currentGroup.isLocked) }
                mGroup = updatedGroup
                if (mGroup?.isLocked == true) {
                    ToastUtil.showShort(currentGroup.orClassRes(R.string.lock_group_success))
                } else {
                    ToastUtil.showShort(currentGroup.orClassRes(R.string.unlock_group_success))
                }
                // A full rebind is used because the code text, the lock label and the reset row's
                // type all depend on isLocked.
                mListener?.onGroupCodeChange(mGroup)
                notifyDataSetChanged()
            } catch (error: NetworkError) {
                if (currentGroup.isLocked) {
                    ToastUtil.showShort(currentGroup.orClassRes(R.string.unlock_class_error))
                } else {
                    ToastUtil.showShort(currentGroup.orClassRes(R.string.lock_class_error))
                }
            }
        }
    }

    /**
     * Changes the status object in place and does not notify the adapter, so any redraw of
     * POSITION_GROUP_INSTITUTION_LEVEL is up to the caller.
     */
    fun updateInstitutionInfo(institutionId: Long, institutionName: String?) {
        institutionStatus?.updateInstitution(institutionId, institutionName)
    }

    /**
     * Shows the group code and copies it to the clipboard on tap while the group is unlocked.
     */
    private class GroupCodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            val LAYOUT_ID = R.layout.group_settings_group_code_item
        }

        private val mRootView: View = itemView.findViewById(R.id.rootView)
        private val mTextViewLabel = itemView.findViewById(R.id.textViewLabel) as TextView
        private val mGroupCodeTextView = itemView.findViewById(R.id.textViewGroupCode) as TextView
        private val mTextViewDescription =
            itemView.findViewById(R.id.textViewDescription) as TextView

        fun setGroupCode(group: Group?) {
            group ?: return
            mTextViewDescription.setText(group.orClassRes(R.string.group_code_description))
            mTextViewLabel.setText(group.orClassRes(R.string.group_code))
            // The label is upper-cased with Locale.US, so its casing does not follow the device
            // locale, and the root click is cleared so nothing is copied.
            if (group.isLocked) {
                // show the locked label instead of the code
                mGroupCodeTextView.text =
                    mGroupCodeTextView.context.getString(R.string.locked).toUpperCase(Locale.US)
                mRootView.setOnClickListener(null)
            } else {
                // The click lambda captures this group object, so after a reset the holder has to
                // be rebound to copy the new code; the reset handler's notifyDataSetChanged does
                // that.
                mGroupCodeTextView.text = group.code
                mRootView.setOnClickListener {
                    DeviceUtil.copyToClipboard(group.code)
                    ToastUtil.showLong(group.orClassRes(R.string.group_code_copied))
                }
            }
        }
    }
}

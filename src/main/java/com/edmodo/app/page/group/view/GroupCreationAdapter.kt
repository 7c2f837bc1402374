/*
 * Drives a fixed ten-row RecyclerView form for creating a group. Each row binds straight onto the
 * Group held by the base adapter, and every edit is reported through the listener's
 * onGroupUpdated. The list never changes length: getItemViewType picks a view type per position,
 * onCreateViewHolder builds the button row itself and passes the rest to the base class, and
 * onBindViewHolder fills holders by position. The isNewGroupVersion flag, fixed at construction,
 * swaps the subject row for a description box and turns the grade and hide-from-parents rows into
 * TYPE_UNKNOWN slots.
 */
package com.edmodo.app.page.group.view

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.oneapi.GroupMetadata
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.common.view.SectionHeaderViewHolder
import com.edmodo.app.page.common.view.SwitchItemViewHolder
import com.edmodo.app.page.common.view.TextAreaViewHolder
import com.edmodo.app.page.stream.composer.gif.GifStreamHelper
import com.edmodo.app.util.ViewUtil

class GroupCreationAdapter(group: Group?, groupMetadata: GroupMetadata?,
                           listener: BaseGroupSettingsAdapter.BaseGroupSettingsAdapterListener?) : BaseGroupSettingsAdapter(group, listener), GroupUserInputTextWatcher.GroupUserInputTextWatcherListener {


    /**
     * Fixed for the adapter's lifetime, so getItemViewType and onBindViewHolder always agree on
     * which layout each row uses.
     */
    private val isNewGroupVersion: Boolean

    init {
        // Metadata is stored before mapSubSubjects() is called, so that call runs with this
        // adapter's metadata already in place.
        mGroupMetadata = groupMetadata
        mapSubSubjects()

        // True only when the updates flag is on, the group is non-null and the group itself is
        // marked new-version; a null group keeps the old layout.
        isNewGroupVersion = isNewGroupUpdatesEnabled && group != null && group.isNewGroupVersion
        // New-version groups get the metadata's default sub-subject and one default level for both
        // start and end. With null metadata all three fields become null, because the safe call
        // yields null and the assignment still runs on the non-null group.
        if (isNewGroupVersion) {
            group?.subject = groupMetadata?.defaultSubSubjectKey
            group?.startLevel = groupMetadata?.defaultGroupLevelKey
            group?.endLevel = groupMetadata?.defaultGroupLevelKey
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the button type is built here. TYPE_CREATE_GROUP_BUTTON (8) must differ from every
        // type the base class creates, or that base holder would be replaced by a button.
        return if (viewType == TYPE_CREATE_GROUP_BUTTON) {
            ButtonViewHolder(ViewUtil.inflateView(ButtonViewHolder.LAYOUT_ID, parent))
        } else super.onCreateViewHolder(parent, viewType)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Copied to a local so the null check carries into the switch lambdas, which write to this
        // captured group; with no group, nothing is bound.
        val group = mGroup
        if (group != null) {
            when (position) {
                POSITION_PROFILE_HEADER -> {
                    // Holders are cast with as?, so a holder of an unexpected type is skipped
                    // instead of throwing.
                    val headerViewHolder = holder as? SectionHeaderViewHolder
                    headerViewHolder?.setSectionName(if (isNewGroupVersion) R.string.name_and_description else R.string.profile)
                }
                POSITION_NAME_INPUT -> {
                    val nameInputViewHolder = holder as? LabelEditTextViewHolder
                    nameInputViewHolder?.setViews(R.string.name, group.name,
                            GroupUserInputTextWatcher(group, 1, this))
                }

                // Row 2 has two meanings: a description text area for new-version groups,
                // otherwise the subject picker, which shows subjectString and opens the selector
                // through the listener.
                POSITION_SUBJECT_SELECTION -> if (isNewGroupVersion) {
                    val storyViewHolder = holder as? TextAreaViewHolder
                    storyViewHolder?.setViews(R.string.description, group.description,
                            GroupUserInputTextWatcher(group, 2, this))
                } else {
                    val subjectViewHolder = holder as? SelectItemViewHolder
                    subjectViewHolder?.setViews(R.string.subject_area, subjectString, View.OnClickListener { mListener?.onSelectSubjectClick() })
                }
                // For new-version groups this row is TYPE_UNKNOWN and is left unbound.
                POSITION_GRADE_SELECTION -> if (!isNewGroupVersion) {
                    val gradeLevelViewHolder = holder as? BaseGroupSettingsAdapter.GradeLevelViewHolder
                    gradeLevelViewHolder?.setGradeLevel()
                }
                POSITION_ADVANCED_HEADER -> {
                    val advancedViewHolder = holder as? SectionHeaderViewHolder
                    advancedViewHolder?.setSectionName(R.string.advanced)
                }
                POSITION_READ_ONLY_SWITCH -> {
                    val readOnlyViewHolder = holder as? SwitchItemViewHolder
                    // Checked when defaultMembershipTypeInt is 1, but toggling writes the string
                    // membership type instead and then reports the change.
                    readOnlyViewHolder?.setViews(R.string.read_only_setting, group.defaultMembershipTypeInt == 1,
                            { _, isChecked ->
                                if (isChecked) {
                                    group.defaultMembershipType = "read_only_member"
                                } else {
                                    group.defaultMembershipType = "read_write_member"
                                }
                                mListener?.onGroupUpdated()
                            })
                }
                POSITION_MODERATE_POSTS_SWITCH -> {
                    val moderatePostsViewHolder = holder as? SwitchItemViewHolder
                    moderatePostsViewHolder?.setViews(R.string.moderate_all, group.isModeratePostsAndReplies,
                            { _, isChecked ->
                                group.isModeratePostsAndReplies = isChecked
                                mListener?.onGroupUpdated()
                            })
                }
                POSITION_HIDE_FROM_PARENTS_SWITCH -> {
                    // Bound only for old-version groups, matching getItemViewType, which gives
                    // this slot TYPE_UNKNOWN otherwise; the is-check also smart-casts holder.
                    if (!isNewGroupVersion && holder is SwitchItemViewHolder) {

                        holder.setViews(R.string.hide_all_posts_from_parents, group.isParentCannotViewPosts, { _, isChecked ->
                            group.isParentCannotViewPosts = isChecked
                            mListener?.onGroupUpdated()
                        })
                    }
                }
                POSITION_DISABLE_GIPHY_SWITCH -> {
                    // isGifABEnable() is read here and again in getItemViewType; if the answer
                    // differs between the two calls, the is-check keeps a non-switch holder from
                    // being bound.
                    if (GifStreamHelper.isGifABEnable() && holder is SwitchItemViewHolder) {
                        holder.setViews(group.orClassRes(R.string.group_member_gif_picker, 0),
                                group.isEnableGifAttachment,
                                { _, isChecked ->
                                    group.isEnableGifAttachment = isChecked
                                    mListener?.onGroupUpdated()
                                })
                    }
                }
                POSITION_CREATE_GROUP_BUTTON -> {
                    // The click only forwards to the listener; creating the group is left to
                    // onCreateGroupClick.
                    if (holder is ButtonViewHolder) {
                        holder.setViews(group.orClassRes(R.string.create_group, 0), R.drawable.button_blue,
                                R.color.white, View.OnClickListener { mListener?.onCreateGroupClick() }
                        )
                    }
                }
                POSITION_END -> {
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every position keeps a slot even when hidden. For a new-version group, positions 3 and 7
        // return TYPE_UNKNOWN rather than being removed, so the position constants stay valid and
        // the count stays 10.
        when (position) {
            POSITION_PROFILE_HEADER -> return TYPE_SECTION_HEADER
            POSITION_NAME_INPUT -> return TYPE_TEXT_INPUT
            POSITION_SUBJECT_SELECTION -> return if (isNewGroupVersion) TYPE_TEXT_AREA else TYPE_SELECT_ITEM
            POSITION_GRADE_SELECTION -> return if (isNewGroupVersion) TYPE_UNKNOWN else TYPE_GRADE_LEVEL
            POSITION_ADVANCED_HEADER -> return TYPE_SECTION_HEADER
            POSITION_READ_ONLY_SWITCH -> return TYPE_SWITCH
            POSITION_MODERATE_POSTS_SWITCH -> return TYPE_SWITCH
            POSITION_HIDE_FROM_PARENTS_SWITCH -> return if (isNewGroupVersion) TYPE_UNKNOWN else TYPE_SWITCH
            POSITION_DISABLE_GIPHY_SWITCH -> return if (GifStreamHelper.isGifABEnable()) TYPE_SWITCH else TYPE_UNKNOWN
            POSITION_CREATE_GROUP_BUTTON -> return TYPE_CREATE_GROUP_BUTTON
        }
        return TYPE_UNKNOWN
    }


    /**
     * Called by the GroupUserInputTextWatcher built for the name and description rows; it forwards
     * to onGroupUpdated just as the switches do.
     */
    override fun onGroupUserInputChange() {
        mListener?.onGroupUpdated()
    }

    override fun updateSubject(group: Group?) {
        super.updateSubject(group)
        // Rebinds row 2 so the picker shows the new subjectString; for new-version groups this
        // rebinds the description box instead.
        notifyItemChanged(POSITION_SUBJECT_SELECTION)
    }

    override fun getItemCount(): Int {
        // Positions 0 through 9 are shown. POSITION_END doubles as the count, so adding a row
        // means shifting the constants and raising it.
        return POSITION_END
    }

    companion object {

        /**
         * Contiguous indices, each naming one row; getItemViewType, onBindViewHolder and
         * getItemCount all depend on this order.
         */
        private const val POSITION_PROFILE_HEADER = 0
        private const val POSITION_NAME_INPUT = 1
        private const val POSITION_SUBJECT_SELECTION = 2
        private const val POSITION_GRADE_SELECTION = 3
        private const val POSITION_ADVANCED_HEADER = 4
        private const val POSITION_READ_ONLY_SWITCH = 5
        private const val POSITION_MODERATE_POSTS_SWITCH = 6
        private const val POSITION_HIDE_FROM_PARENTS_SWITCH = 7
        private const val POSITION_DISABLE_GIPHY_SWITCH = 8
        private const val POSITION_CREATE_GROUP_BUTTON = 9
        private const val POSITION_END = 10
        private const val TYPE_CREATE_GROUP_BUTTON = 8
    }
}

/*
 * Drives the rows of a first-class creation form: a name input, a subject picker, an optional
 * sub-subject row and a grade-level range bar. getItemViewType maps each position to a view type
 * number, onCreateViewHolder builds the holder for that number, and onBindViewHolder fills it from
 * the mGroup, mParentSubject and mGroupMetadata state held in the base adapter. Edits flow back
 * out through mListener: text changes arrive through onGroupUserInputChange, taps on the subject
 * row call onSelectSubjectClick, and the grade holder reports range changes itself. The
 * sub-subject row exists only once a parent subject is known, and updateSubject inserts it into
 * the live list.
 */
package com.edmodo.app.page.auth.step.guidance

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.GroupGradeLevelSelectionItemBinding
import com.edmodo.androidlibrary.databinding.LabelBorderInputListItemBinding
import com.edmodo.androidlibrary.databinding.LabelBorderSelectionListItemBinding
import com.edmodo.androidlibrary.databinding.ListItemSectionHeaderBinding
import com.edmodo.app.model.datastructure.GroupSubject
import com.edmodo.app.model.datastructure.oneapi.GroupMetadata
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.common.view.SectionHeaderViewHolder
import com.edmodo.app.page.group.view.BaseGroupSettingsAdapter
import com.edmodo.app.page.group.view.BaseGroupSettingsAdapter.BaseGroupSettingsAdapterListener
import com.edmodo.app.page.group.view.GroupUserInputTextWatcher
import com.edmodo.app.page.group.view.GroupUserInputTextWatcher.GroupUserInputTextWatcherListener
import com.edmodo.library.ui.adapter.BaseViewHolder

class FirstClassCreationAdapter(
    group: Group?,
    parentGroup: GroupSubject?,
    groupMetadata: GroupMetadata?,
    listener: BaseGroupSettingsAdapterListener?
): BaseGroupSettingsAdapter(group, listener),
    GroupUserInputTextWatcherListener {

    /**
     * These are the row slots when all four rows are shown; when there is no parent subject, the
     * grade row takes slot 2 instead.
     */
    companion object {
        private const val POSITION_NAME_INPUT = 0
        private const val POSITION_SUBJECT_SELECTION = 1
        private const val POSITION_SUB_SUBJECT_SELECTION = 2
        private const val POSITION_GRADE_SELECTION = 3

        /**
         * View type for the sub-subject row; types 3, 4 and 6 for the other rows are written as
         * literals below.
         */
        private const val TYPE_SELECT_SUB_ITEM = 7
    }

    // Whether the sub-subject row has already been added to the list
    private var hasParent: Boolean = false

    init {
        // Both are assigned before mapSubSubjects() so that call runs with the constructor's
        // subject and metadata in place.
        mParentSubject = parentGroup
        mGroupMetadata = groupMetadata
        mapSubSubjects()
        // Starts true only when a parent subject was passed in, which matches whether getItemCount
        // already counts the sub-subject row.
        hasParent = parentGroup != null
    }

    override fun getItemCount(): Int {
        // With no parent subject, positions 0, 1 and 2 give types 3, 4 and 6; with one, positions
        // 0 to 3 give 3, 4, 7 and 6.
        return if (mParentSubject == null) 3 else 4
    }

    override fun getItemViewType(position: Int): Int {
        //If parent subject is null, the grade level selection takes the sub-subject slot
        return when (position) {
            POSITION_NAME_INPUT -> 3
            POSITION_SUBJECT_SELECTION -> 4

            POSITION_SUB_SUBJECT_SELECTION -> {
                if (mParentSubject != null) TYPE_SELECT_SUB_ITEM
                else 6
            }

            POSITION_GRADE_SELECTION -> 6
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when(viewType) {
            3 -> {
                // Class name input
                val binding = LabelBorderInputListItemBinding.inflate(inflater, parent, false)
                LabelBorderInputViewHolder(binding)
            }

            4 -> {
                // Subject selection
                val binding = LabelBorderSelectionListItemBinding.inflate(inflater, parent, false)
                LabelBorderSelectionViewHolder(binding, 0)
            }

            TYPE_SELECT_SUB_ITEM -> {
                val binding = LabelBorderSelectionListItemBinding.inflate(inflater, parent, false)
                LabelBorderSelectionViewHolder(binding, 8)
            }

            6 -> {
                // Grade level selection
                val binding = GroupGradeLevelSelectionItemBinding.inflate(inflater, parent, false)
                GroupGradeLevelViewHolder(binding)
            }

            else -> {
                // Fallback for any other type; getItemViewType returns 0 only for positions past
                // 3, which getItemCount never reaches.
                val binding = ListItemSectionHeaderBinding.inflate(inflater, parent, false)
                SectionHeaderViewHolder(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // mGroup is copied to a local so the null check below holds for the whole bind.
        val group: Group? = mGroup

        when(getItemViewType(position)) {
            3 -> {
                // Input class name: set up text watcher
                if (group != null && holder is LabelBorderInputViewHolder) {
                    // The watcher gets the group and this adapter, so edits reach
                    // onGroupUserInputChange; when mGroup is null the row is left unbound.
                    holder.setViews(R.string.class_name, group.name,
                        GroupUserInputTextWatcher(
                            group,
                            1,
                            this))
                }
            }

            4 -> {
                //Select subject
                if (holder is LabelBorderSelectionViewHolder) {
                    val str = parentSubjectString
                    holder.setViews(R.string.subject_area, str,
                        View.OnClickListener {
                            mListener?.onSelectSubjectClick()
                        })
                }
            }

            6 -> {
                //Select Grade
                if (holder is GroupGradeLevelViewHolder) {
                    // The grade holder reads and writes the group and notifies mListener itself,
                    // so the adapter does nothing more here.
                    holder.setGradeLevel(mGroupMetadata, mGroup, mListener)
                }
            }

            TYPE_SELECT_SUB_ITEM -> {
                // Subject
                if (holder is LabelBorderSelectionViewHolder) {
                    // Shows subjectString with a null click listener, unlike the subject row,
                    // which forwards taps.
                    holder.setViews(R.string.subject_area, subjectString, null)
                }
            }
        }
    }

    override fun updateParentSubject(groupSubject: GroupSubject?) {
        super.updateParentSubject(groupSubject)
        // Only the subject row at position 1 is refreshed; the row count is not changed here.
        notifyItemChanged(POSITION_SUBJECT_SELECTION)
    }

    override fun updateSubject(group: Group?) {
        super.updateSubject(group)
        // On the first subject choice without a parent, position 2 is announced as inserted and
        // the grade row shifts to 3. This relies on mParentSubject being non-null by then, so
        // getItemCount has grown from 3 to 4. Later calls only rebind position 2.
        if (!hasParent) {
            hasParent = true
        notifyItemInserted(POSITION_SUB_SUBJECT_SELECTION)
        }
        else
        notifyItemChanged(POSITION_SUB_SUBJECT_SELECTION)
    }

    override fun onGroupUserInputChange() {
        // Any text change in the name row is reported as a group update.
        mListener?.onGroupUpdated()
    }
}

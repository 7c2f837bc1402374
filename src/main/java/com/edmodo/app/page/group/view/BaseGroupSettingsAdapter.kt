/*
 * Base RecyclerView adapter for group settings screens. It creates a view holder for each view
 * type constant, binds the archive, withdraw and delete buttons with wording chosen from the
 * group's kind, and hosts a grade-level range bar that writes the chosen level keys straight into
 * the shared mGroup. The subclass and this base share mGroup, mGroupMetadata, mParentSubject and
 * the sub-subject name map. Sub-subject names resolve only after mGroupMetadata has been assigned
 * and mapSubSubjects has run. Changes to the subject, the parent subject or the grade range are
 * reported through the listener's onGroupUpdated.
 */
package com.edmodo.app.page.group.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ListItemSectionHeaderBinding
import com.edmodo.androidlibrary.databinding.ListItemSelectItemBinding
import com.edmodo.androidlibrary.databinding.ListItemSwitchBinding
import com.edmodo.app.model.datastructure.GroupLevel
import com.edmodo.app.model.datastructure.GroupSubject
import com.edmodo.app.model.datastructure.oneapi.GroupMetadata
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.common.view.SectionHeaderViewHolder
import com.edmodo.app.page.common.view.SwitchItemViewHolder
import com.edmodo.app.page.common.view.TextAreaViewHolder
import com.edmodo.app.page.common.view.TextButtonNegativeViewHolder
import com.edmodo.app.page.common.view.TextButtonPositiveViewHolder
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.RangeBarUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.rangebar.RangeBar

/**
 * Abstract because it leaves getItemCount and onBindViewHolder to subclasses. The constructor only
 * stores the group and listener; metadata arrives later through mGroupMetadata.
 */
abstract class BaseGroupSettingsAdapter(
    group: Group?,
    listener: BaseGroupSettingsAdapterListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until a subclass assigns it. While it is null the grade bar gets zero ticks,
     * grade changes are ignored, and mapSubSubjects does nothing.
     */
    protected var mGroupMetadata: GroupMetadata? = null
    protected var mParentSubject: GroupSubject? = null

    /**
     * The group being edited. The grade holder mutates its startLevel and endLevel in place, and
     * updateSubject replaces the reference, so later grade edits go to the new object.
     */
    protected var mGroup: Group?
    protected val subjectString: String?
        get() = mSubSubjectMap[mGroup?.subject]

    /**
     * Null when no parent subject has been chosen; otherwise the parent subject's name.
     */
    protected val parentSubjectString: String?
        get() = if (mParentSubject == null) null else mParentSubject!!.name

    protected var mListener: BaseGroupSettingsAdapterListener?

    protected var isNewGroupUpdatesEnabled: Boolean = false
    /**
     * Maps sub-subject key to display name. LinkedHashMap keeps insertion order. Nothing here
     * removes entries, so repeated mapSubSubjects calls only add entries or overwrite existing
     * keys.
     */
    private val mSubSubjectMap: MutableMap<String?, String?>

    init {
        mGroup = group
        mListener = listener
        // The A/B flag is read once per adapter instance, so a later change to the flag is not
        // seen until the adapter is recreated.
        this.isNewGroupUpdatesEnabled = ABTestUtils.isNewGroupUpdatesEnabled()
        mSubSubjectMap = LinkedHashMap<String?, String?>()
    }

    /**
     * Inflates a view based on the given `viewType`.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the first four branches assign holder; every other branch returns its holder
        // directly.
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_TEXT_BUTTON_POSITIVE -> {
                holder = TextButtonPositiveViewHolder.Companion.inflate(parent)
            }

            TYPE_TEXT_BUTTON_NEGATIVE -> {
                holder = TextButtonNegativeViewHolder(
                    ViewUtil.inflateView(
                        TextButtonNegativeViewHolder.LAYOUT_ID,
                        parent
                    )
                )
            }

            TYPE_TEXT_INPUT -> {
                holder = LabelEditTextViewHolder(
                    ViewUtil.inflateView(
                        LabelEditTextViewHolder.LAYOUT_ID,
                        parent
                    )
                )
            }

            TYPE_SECTION_HEADER -> {
                val sectionHeaderView = ListItemSectionHeaderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                holder = SectionHeaderViewHolder(sectionHeaderView)
            }

            TYPE_SELECT_ITEM -> {
                val selectItemBinding = ListItemSelectItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return SelectItemViewHolder(selectItemBinding)
            }

            TYPE_SWITCH -> {
                val switchBinding = ListItemSwitchBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return SwitchItemViewHolder(switchBinding)
            }

            TYPE_GRADE_LEVEL -> {
                return GradeLevelViewHolder(
                    ViewUtil.inflateView(
                        R.layout.group_settings_grade_selection_item,
                        parent
                    )
                )
            }

            TYPE_TEXT_AREA -> {
                return TextAreaViewHolder(
                    ViewUtil.inflateView(
                        TextAreaViewHolder.LAYOUT_ID,
                        parent
                    ), 260
                )
            }

            else -> {
                // Any view type not matched above, including TYPE_UNKNOWN (404), gets a
                // placeholder holder instead of failing.
                return UnknownTypeViewHolder(
                    ViewUtil.inflateView(
                        UnknownTypeViewHolder.LAYOUT_ID,
                        parent
                    )
                )
            }
        }
        return holder
    }

    /**
     * Flattens the sub-subjects of every subject area, skipping null areas and null lists, and
     * keeps only entries with both a key and a name. For example, areas [[a→Algebra, b→null],
     * null] add only a→Algebra; a duplicate key keeps the name that comes last.
     */
    protected fun mapSubSubjects() {
        val subjectAreas = mGroupMetadata?.subjectAreas ?: return
        val list: List<GroupSubject.SubSubject?> = subjectAreas
            .map {
                it?.subSubjects
            }
            .filterNotNull()
            .flatten()

        for (subSubject in list) {
            val key = subSubject?.key
            val name = subSubject?.name
            if (key != null && name != null) {
                mSubSubjectMap[key] = name
            }
        }
    }

    /**
     * Only stores the value and notifies the host; it does not refresh any rows itself.
     */
    open fun updateParentSubject(parentSubject: GroupSubject?) {
        mParentSubject = parentSubject
        if (mListener != null) {
            mListener!!.onGroupUpdated()
        }
    }

    /**
     * Replaces mGroup rather than copying fields, then notifies the host.
     */
    open fun updateSubject(group: Group?) {
        mGroup = group
        if (mListener != null) {
            mListener!!.onGroupUpdated()
        }
    }

    fun onBindArchiveButton(
        group: Group?,
        holder: TextButtonPositiveViewHolder?,
        listener: BaseGroupSettingsAdapterListener?
    ) {
        // A parentGroupId of 0 marks a top-level group. Any other value, or a null mGroup, takes
        // the small-group wording. The branch tests mGroup, but the string comes from the group
        // argument, and a null argument passes resource id 0.
        if (mGroup != null && mGroup!!.parentGroupId == 0L) {
            if (holder != null) {
                holder.setViews(
                    if (group == null) 0 else group.orClassRes(R.string.archive_group),
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            listener?.onArchiveGroupButtonClick()
                        }
                    })
            }
        } else {
            if (holder != null) {
                holder.setViews(
                    if (group == null) 0 else group.orClassRes(R.string.archive_small_group),
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            listener?.onArchiveGroupButtonClick()
                        }
                    })
            }
        }
    }

    fun onBindWithdrawButton(
        group: Group?,
        holder: TextButtonPositiveViewHolder?,
        listener: BaseGroupSettingsAdapterListener?
    ) {
        val withdrawButtonResId: Int
        // A null group or a small group always gets the plain withdraw string. Otherwise
        // orClassRes picks the wording from that base string. A result of 0 or a null holder skips
        // setViews, so the holder keeps whatever it showed before.
        if (group == null || group.isSmallGroup) {
            withdrawButtonResId = R.string.withdraw_from_group
        } else {
            withdrawButtonResId = group.orClassRes(R.string.withdraw_from_group)
        }
        if (withdrawButtonResId != 0 && holder != null) {
            holder.setViews(withdrawButtonResId, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onWithdrawFromGroupButtonClick()
                }
            })
        }
    }

    fun onBindDeleteButton(
        group: Group?,
        holder: TextButtonNegativeViewHolder?,
        listener: BaseGroupSettingsAdapterListener?
    ) {
        // Same top-level versus small-group choice as the archive button, using the delete strings
        // and the delete callback.
        if (mGroup != null && mGroup!!.parentGroupId == 0L) {
            if (holder != null) {
                holder.setViews(
                    if (group == null) 0 else group.orClassRes(R.string.delete_group),
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            listener?.onDeleteGroupButtonClick()
                        }
                    })
            }
        } else {
            if (holder != null) {
                holder.setViews(
                    if (group == null) 0 else group.orClassRes(R.string.delete_small_group),
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            listener?.onDeleteGroupButtonClick()
                        }
                    })
            }
        }
    }

    /**
     * Contains text view and range bar for selecting group grade level.
     */
    inner class GradeLevelViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        /**
         * The holder reads mGroupMetadata and mListener from the outer adapter and writes into the
         * adapter's mGroup.
         */
        private val mGradeLevelTextView: TextView
        private val mGradeLevelRangeBar: RangeBar

        init {
            mGradeLevelTextView = itemView.findViewById<TextView>(R.id.textViewGradeLevel)
            mGradeLevelRangeBar = itemView.findViewById<RangeBar>(R.id.rangeBarGradeLevel)
            // The bar is configured once, when the holder is created. setGradeLevel re-applies the
            // tick count, thumbs and listener on every bind.
            RangeBarUtil.configureRangeBar(mGradeLevelRangeBar)
        }

        fun setGradeLevel() {
            // Reset the bar and range.
            mGradeLevelRangeBar.setTickCount(mGroupMetadata?.levels?.size ?: 0)
            // The old listener is detached before the thumbs are moved programmatically, so any
            // change callback the bar raises during rebinding cannot reach the host as a user
            // edit.
            mGradeLevelRangeBar.setOnRangeBarChangeListener(null)

            // Update to initialized range of level indices
            val startIndex: Int = getGradeLevelPosition(mGroup?.startLevel)
            val endIndex: Int = getGradeLevelPosition(mGroup?.endLevel)
            // For example, with levels [K,1,2,3], a startLevel of "1" and an endLevel of "3" give
            // indices 1 and 3. A key that is missing or unknown gives index 0.
            mGradeLevelRangeBar.setThumbIndices(startIndex, endIndex)

            // Update group model grade levels and range bar texts with the updated indices
            onGradeChanged(startIndex, endIndex)

            // Listen to range changes and update the levels
            mGradeLevelRangeBar.setOnRangeBarChangeListener(object : RangeBar.OnRangeBarChangeListener {
                override fun onIndexChangeListener(
                    rangeBar: RangeBar,
                    leftThumbIndex: Int,
                    rightThumbIndex: Int
                ) {
                    // User drags go through the same path as the initial bind, then tell the host
                    // the group changed.
                    onGradeChanged(leftThumbIndex, rightThumbIndex)

                    if (mListener != null) {
                        mListener!!.onGroupUpdated()
                    }
                }
            })
        }

        /**
         * Turns thumb indices into level names and keys, returning early without touching the text
         * or the group when there are no non-null levels.
         */
        fun onGradeChanged(leftThumbIndex: Int, rightThumbIndex: Int) {
            val levels: List<GroupLevel>? = mGroupMetadata?.levels?.filterNotNull()
            if (levels == null || levels.isEmpty()) {
                return
            }

            // Clamp the indices to a valid number
            val leftIndex: Int = Math.max(0, Math.min(leftThumbIndex, levels.lastIndex))
            // For example, with 4 levels, indices -2 and 7 clamp to 0 and 3, so an out-of-range
            // thumb still maps to a real level.
            val rightIndex: Int = Math.max(0, Math.min(rightThumbIndex, levels.lastIndex))
            val leftLevel: GroupLevel = levels[leftIndex]
            val rightLevel: GroupLevel = levels[rightIndex]

            // Levels are compared with GroupLevel equality. Equal ends show a single name instead
            // of a range.
            if (leftLevel != rightLevel) {
                // E.g. Set "1 - 5" to grade level text view
                mGradeLevelTextView.setText(
                    mGradeLevelTextView.getContext().getString(
                        R.string.x_dash_y,
                        leftLevel.name,
                        rightLevel.name
                    )
                )
            } else {
                // E.g. Set "K" to grade level text view
                mGradeLevelTextView.setText(leftLevel.name)
            }

            // Update the group object with the grade levels
            if (mGroup != null) {
                mGroup!!.startLevel = leftLevel.key
            }
            if (mGroup != null) {
                mGroup!!.endLevel = rightLevel.key
            }
        }

        /**
         * A linear search by key over the non-null levels. It returns 0 when the levels are
         * missing or empty, when the key is null or empty, and when no level matches, because
         * Math.max(0, -1) is 0.
         */
        private fun getGradeLevelPosition(gradeLevelKey: String?): Int {
            val levels: List<GroupLevel>? = mGroupMetadata?.levels?.filterNotNull()
            if (levels == null || levels.isEmpty()) {
                return 0
            }

            if (gradeLevelKey == null || gradeLevelKey.isEmpty()) {
                return 0
            }

            for ((position, groupLevel) in levels.withIndex()) {
                if ((groupLevel.key == gradeLevelKey)) {
                    return Math.max(0, position)
                }
            }
            return Math.max(0, -1)
        }
    }


    /**
     * Callbacks that host should implement.
     */
    interface BaseGroupSettingsAdapterListener {
        fun onCreateGroupClick()

        /**
         * This class calls it after updateParentSubject, after updateSubject, and after each user
         * change on the grade bar.
         */
        fun onGroupUpdated()

        fun onWithdrawFromGroupButtonClick()

        fun onArchiveGroupButtonClick()

        fun onDeleteGroupButtonClick()

        fun onGroupCodeChange(group: Group?)

        fun onSelectSubjectClick()
    }

    /**
     * onCreateViewHolder switches on these values, and subclasses are expected to return them from
     * getItemViewType.
     */
    companion object {
        // View types used in creating different group item views
        const val TYPE_TEXT_BUTTON_POSITIVE: Int = 1
        const val TYPE_TEXT_BUTTON_NEGATIVE: Int = 2
        const val TYPE_TEXT_INPUT: Int = 3
        const val TYPE_SECTION_HEADER: Int = 0
        const val TYPE_SELECT_ITEM: Int = 4
        const val TYPE_SWITCH: Int = 5
        const val TYPE_GRADE_LEVEL: Int = 6
        const val TYPE_TEXT_AREA: Int = 7
        /**
         * No branch in onCreateViewHolder handles 404, so it reaches the placeholder holder.
         */
        const val TYPE_UNKNOWN: Int = 404

        // [IMPORTANT] The last view type must be updated accordingly
        const val LAST_VIEW_TYPE: Int = TYPE_TEXT_AREA
    }
}

/*
 * Feeds a RecyclerView with a checkable filter list laid out as a type header, the type rows, a
 * group header, the group rows and a trailing header. Type rows and group rows write into the same
 * mutable set: a type row stores its index as a Long and a group row stores its group id.
 * selectedGroups exposes that live set to callers. setTypes and setList fill the two sections but
 * do not notify the RecyclerView, so the caller must refresh it after changing data.
 */
package com.edmodo.app.page.todo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ListItemSectionHeaderBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.common.view.SectionHeaderViewHolder
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.util.ClassColorUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.library.ui.adapter.context
import com.edmodo.library.ui.util.ImageUtil

class TimelineFilterAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder?>() {

    private val mTypes: MutableList<String>
    private val mGroups: MutableList<GroupMembership>
    /**
     * Insertion-ordered and free of duplicates; holds both type indexes and group ids, shared by
     * reference with every row holder.
     */
    private val mSelectedGroups = LinkedHashSet<Long>()

    /**
     * The getter returns the live set, not a copy. A null assignment leaves the current selection
     * unchanged; otherwise the selection is replaced.
     */
    var selectedGroups: Collection<Long>?
        get() = mSelectedGroups
        set(selectedGroups) {
            selectedGroups?.let {
                mSelectedGroups.clear()
                mSelectedGroups.addAll(it)
            }
        }

    init {
        mTypes = ArrayList()
        mGroups = ArrayList()
    }

    /**
     * Example with 2 types and 3 groups: position 0 is a header, positions 1–2 are types, position
     * 3 is a header, positions 4–6 are groups and position 7 is the trailing header.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0, mTypes.size + 1, mTypes.size + mGroups.size + 2 ->
                // Header of the type section, header of the group section and the trailing header.
                TYPE_HEADER

            else -> if (position <= mTypes.size) {
                // Items of the type section.
                TYPE_TYPE
            } else
                TYPE_GROUP
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val binding = ListItemSectionHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                SectionHeaderViewHolder(binding)
            }
            TYPE_TYPE -> {
                val view = ViewUtil.inflateView(R.layout.filter_type_item, parent)
                TypeViewHolder(view, mTypes, mSelectedGroups)
            }
            TYPE_GROUP -> {
                val view = ViewUtil.inflateView(R.layout.filter_group_item, parent)
                GroupViewHolder(view, mGroups, mSelectedGroups)
            }
            else -> {
                val exception = IllegalArgumentException(
                    TimelineFilterAdapter::class.java.name + " Invalid type: " + viewType)
                ExceptionLogUtil.log(exception)
                val unknownView = ViewUtil.inflateView(
                    UnknownTypeViewHolder.LAYOUT_ID,
                    parent
                )
                UnknownTypeViewHolder(unknownView)
            }
        }
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_HEADER -> {
                val sectionHeaderViewHolder = holder as SectionHeaderViewHolder
                // The trailing header matches neither branch, so no section name is set for it
                // here.
                if (position == 0) {
                    sectionHeaderViewHolder.setSectionName(R.string.type)
                } else if (position == mTypes.size + 1) {
                    // Students see a classes label, and every other role sees groups and classes.
                    val currentUserType = Session.getCurrentUserType()
                    if (currentUserType == User.TYPE_STUDENT) {
                        sectionHeaderViewHolder.setSectionName(R.string.classes)
                    } else {
                        sectionHeaderViewHolder.setSectionName(R.string.groups_and_classes)
                    }
                }
            }

            TYPE_TYPE -> {
                val typeViewHolder = holder as TypeViewHolder
                // Skips the first header: position 1 becomes type index 0.
                typeViewHolder.setType(position - 1)
            }

            TYPE_GROUP -> {
                val groupViewHolder = holder as GroupViewHolder
                // Skips both leading headers and the type rows; with 2 types, position 4 becomes
                // group index 0.
                groupViewHolder.setGroup(position - mTypes.size - 2)
            }
        }
    }

    override fun getItemCount(): Int {
        // Three header rows are added to the two sections.
        return mTypes.size + mGroups.size + 3
    }

    /**
     * A null argument keeps the existing groups; null entries are dropped.
     */
    fun setList(groups: List<GroupMembership?>?) {
        if (groups != null) {
            mGroups.clear()
            mGroups.addAll(groups.filterNotNull())
        }
    }

    /**
     * The stored type indexes are positions in whichever array is loaded here, so the same index
     * can name a different type depending on showEvent.
     */
    fun setTypes(showEvent: Boolean) {
        mTypes.clear()
        if (showEvent) {
            mTypes.addAll(Edmodo.getStringArray(R.array.timeline_item_types))
        } else {
            mTypes.addAll(Edmodo.getStringArray(R.array.timeline_item_types_without_event))
        }
    }

    class TypeViewHolder(
        itemView: View,
        private val mTypes: List<String>,
        private val mFilter: MutableSet<Long>
    ) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        private val mTypeIconImageView: ImageView
        private val mTypeNameTextView: TextView
        private val mCheckBox: CheckBox

        init {
            mTypeIconImageView = itemView.findViewById(R.id.imageviewTypeIcon)
            mTypeNameTextView = itemView.findViewById(R.id.textviewTypeName)

            mCheckBox = itemView.findViewById(R.id.checkbox)
            // The checkbox is made visible in code whatever its state in the layout.
            mCheckBox.visibility = View.VISIBLE
        }

        /**
         * Only indexes 0 and 1 load an icon; higher indexes set no image here.
         */
        fun setType(position: Int) {
            when (position) {
                0 -> ImageUtil.loadImage(
                    this.context,
                    R.drawable.ic_assignment_active,
                    0,
                    ImageView.ScaleType.FIT_CENTER,
                    mTypeIconImageView
                )

                1 -> ImageUtil.loadImage(
                    this.context,
                    R.drawable.ic_quiz_active,
                    0,
                    ImageView.ScaleType.FIT_CENTER,
                    mTypeIconImageView
                )

                else -> {
                }
            }

            mTypeNameTextView.text = mTypes.get(position)
            mCheckBox.isChecked = mFilter.contains(position.toLong())
            // The listener is replaced on every bind and captures the current index, so a recycled
            // holder updates the entry for the row it now shows.
            mCheckBox.setOnClickListener { v ->
                if ((v as CheckBox).isChecked) {
                    mFilter.add(position.toLong())
                } else {
                    mFilter.remove(position.toLong())
                }
            }
        }
    }

    class GroupViewHolder(
        itemView: View,
        private val mGroups: List<GroupMembership>,
        private val mFilter: MutableSet<Long>
    ) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        private val mGroupColorView: View
        private val mNameTextView: TextView
        private val mCheckBox: CheckBox

        init {
            mGroupColorView = itemView.findViewById(R.id.classColorView)
            mNameTextView = itemView.findViewById(R.id.textViewGroupName)

            mCheckBox = itemView.findViewById(R.id.checkbox)
            mCheckBox.visibility = View.VISIBLE
        }

        fun setGroup(position: Int) {
            // Position is an index into the group section, already offset by onBindViewHolder.
            val groupMembership = mGroups.get(position)
            val group = groupMembership.group
            ClassColorUtil.setColor(mGroupColorView, groupMembership)
            val groupName: String
            val groupId: Long
            // A membership without a group shows an empty name and uses id 0 for selection.
            if (group != null) {
                groupName = group.name ?: ""
                groupId = group.id
            } else {
                groupName = ""
                groupId = 0
            }

            mNameTextView.text = groupName
            mCheckBox.isChecked = mFilter.contains(groupId)
            // Toggling adds or removes the group id in the shared set the adapter exposes.
            mCheckBox.setOnClickListener { v ->
                if ((v as CheckBox).isChecked) {
                    mFilter.add(groupId)
                } else {
                    mFilter.remove(groupId)
                }
            }
        }
    }

    companion object {

        /**
         * View-type codes returned by getItemViewType and matched in onCreateViewHolder and
         * onBindViewHolder.
         */
        private val TYPE_HEADER = 0x00

        private val TYPE_TYPE = 0x01
        private val TYPE_GROUP = 0x02

        private val POSITION_TYPE_ASSIGNMENT = 0
        private val POSITION_TYPE_QUIZ = 1
    }
}

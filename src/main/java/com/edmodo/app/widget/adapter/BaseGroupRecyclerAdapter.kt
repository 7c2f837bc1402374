package com.edmodo.app.widget.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A base adapter for [RecyclerView] in which each item is either a group item or a child item.
 *
 * Group views are created and bound by [onCreateGroupViewHolder] and [onBindGroupViewHolder],
 * child views by [onCreateChildViewHolder] and [onBindChildViewHolder].
 *
 * A [RecyclerView.LayoutManager] is still needed to arrange the group and child views.
 */
abstract class BaseGroupRecyclerAdapter<G, GVH : RecyclerView.ViewHolder, CVH : RecyclerView.ViewHolder>(private val mGroups: MutableList<G>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Flat adapter index of each group's header row. For groups with 2 and 0 children this holds
     * [0, 3], and the item count is 4.
     */
    private val mGroupStartPositions: MutableList<Int>

    private var mItemCount: Int = 0

    var onChildClickListener: OnChildClickListener? = null

    private var onGroupClickListener: OnGroupClickListener? = null

    class Position {
        var group: Int = 0

        var child = -1
    }

    init {
        mGroupStartPositions = ArrayList()

        // Builds the start table from the groups passed in, so the counts are valid before the
        // first layout.
        updateItemCount()
    }

    protected abstract fun getChildCount(group: G): Int

    protected abstract fun onCreateGroupViewHolder(parent: ViewGroup): GVH

    protected abstract fun onCreateChildViewHolder(parent: ViewGroup): CVH

    protected abstract fun onBindGroupViewHolder(holder: GVH, groupPosition: Int)

    protected abstract fun onBindChildViewHolder(holder: CVH, groupPosition: Int, childPosition: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_GROUP) {
            holder = onCreateGroupViewHolder(parent)
            if (onGroupClickListener != null) {
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (onGroupClickListener == null) {
                            return
                        }

                        // Read at click time rather than captured at creation, because the holder
                        // is recycled for other positions.
                        val position = holder.adapterPosition
                        val positionInGroup = getGroupChildPosition(position)
                        val groupPosition = positionInGroup.group
                        if (onGroupClickListener != null) {
                            onGroupClickListener!!.onGroupItemClick(v, groupPosition)
                        }
                    }
                })
            }
        } else {
            holder = onCreateChildViewHolder(parent)
            if (onChildClickListener != null) {
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (onChildClickListener == null) {
                            return
                        }

                        val position = holder.adapterPosition
                        if (position == RecyclerView.NO_POSITION) {
                            return
                        }
                        val positionInGroup = getGroupChildPosition(position)
                        if (onChildClickListener != null) {
                            onChildClickListener!!.onChildClick(v, positionInGroup.group, positionInGroup.child)
                        }
                    }
                })
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, itemPosition: Int) {
        val positionInGroup = getGroupChildPosition(itemPosition)
        val groupPosition = positionInGroup.group
        val childPosition = positionInGroup.child
        // -1 marks a group header row; any other value is an index into that group's children.
        if (childPosition == -1) {
            val groupHolder = holder as GVH
            onBindGroupViewHolder(groupHolder, groupPosition)
        } else {
            val childHolder = holder as CVH
            onBindChildViewHolder(childHolder, groupPosition, childPosition)
        }
    }

    /**
     * If the currentPosition is a group position, the child position in the returned result
     * will be -1.
     *
     * @param currentPosition position of current position
     * @return a [Position] object instance
     */
    private fun getGroupChildPosition(currentPosition: Int): Position {
        val position = Position()

        var low = 0
        var high = mGroupStartPositions.size - 1
        while (low <= high) {
            // shr binds more loosely than +, so this is (low + high) / 2.
            val middle = low + high shr 1

            if (mGroupStartPositions[middle] > currentPosition) {
                high = middle - 1
            } else if (mGroupStartPositions[middle] < currentPosition) {
                low = middle + 1
            } else {
                position.group = middle

                return position
            }
        }

        // No exact match, so high is the last group starting before the position. The child index
        // subtracts the header row: with starts [0, 3], position 2 gives group 0, child 1.
        position.group = high
        position.child = currentPosition - mGroupStartPositions[high] - 1

        return position
    }

    override fun getItemCount(): Int {
        return mItemCount
    }

    /**
     * The row is a group row only when its position equals its group's start index.
     */
    override fun getItemViewType(position: Int): Int {
        val groupPosition = biSearch(mGroupStartPositions, position)
        val groupStartPosition = mGroupStartPositions[groupPosition]
        return if (position == groupStartPosition) TYPE_GROUP else TYPE_CHILD
    }

    /**
     * Must run after every change to mGroups, or positions and counts fall out of step with the
     * data.
     */
    private fun updateItemCount() {
        mGroupStartPositions.clear()
        var currentCount = 0
        for (i in mGroups.indices) {
            mGroupStartPositions.add(currentCount)
            // The + 1 accounts for the group's own header row, which comes before its children.
            currentCount += getChildCount(mGroups[i]) + 1
        }
        mItemCount = currentCount
    }

    /**
     * @return the group count currently in this adapter.
     */
    fun getGroupCount(): Int {
        return mGroups.size
    }

    /**
     * Append a set of new groups after the current data of this adapter.
     *
     * @param groups a set of added groups
     */
    fun add(groups: List<G>?) {
        val previousTotalCount = itemCount

        addGroups(groups)
        updateItemCount()

        // Only the appended rows are announced; the existing rows keep their positions.
        notifyItemRangeInserted(previousTotalCount, mItemCount - previousTotalCount)
    }

    /**
     * Clear all current data in the adapter and refill the adapter with the new groups.
     *
     * @param groups a set of added groups
     */
    fun update(groups: List<G>?) {
        mGroups.clear()

        addGroups(groups)
        updateItemCount()

        // Replaced groups can shift every position, so the whole list is refreshed.
        notifyDataSetChanged()
    }

    /**
     * A null list adds nothing.
     */
    private fun addGroups(groups: List<G>?) {
        if (groups != null) {
            mGroups.addAll(groups)
        }
    }

    /**
     * @param groupPosition position of group
     * @return group object instance at the desired position
     */
    fun getGroup(groupPosition: Int): G {
        return mGroups[groupPosition]
    }

    /**
     * Listener for clicks on child views of this adapter.
     */
    interface OnChildClickListener {
        fun onChildClick(itemView: View, groupPosition: Int, childPosition: Int)
    }

    /**
     * Listener for clicks on group views of this adapter.
     */
    interface OnGroupClickListener {
        fun onGroupItemClick(itemView: View, groupPosition: Int)
    }

    companion object {
        const val INVALID_POSITION = -1

        private val TYPE_GROUP = 1

        private val TYPE_CHILD = 2

        // Returns the index of the value if present, otherwise the index of the last element smaller than it.
        private fun biSearch(list: List<Int>, targetValue: Int): Int {
            var low = 0

            var high = list.size - 1
            while (low <= high) {
                val middle = low + high shr 1
                if (list[middle] > targetValue) {
                    high = middle - 1
                } else if (list[middle] < targetValue) {
                    low = middle + 1
                } else {
                    return middle
                }
            }

            return high
        }
    }
}

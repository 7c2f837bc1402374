package com.edmodo.app.page.group.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * Adapter for providing data to group list items and presenting them as expected.
 */
class GroupsListAdapter(
    private val mCallback: GroupsListAdapterListener
) : BaseRecyclerAdapter<GroupMembership>(mCallback) {
    
    /**
     * A map that holds groups and their corresponding small group names when initialized. A null
     * value indicates small groups are not yet fetched from the server.
     */
    private val mSmallGroupsMap: MutableMap<Group?, String?> = mutableMapOf()
    
    /**
     * Ids of groups the user has joined. Rows whose membership id is in this set open the group on
     * click, others show the join button.
     */
    private val mJoinedGroupIds: MutableSet<Long> = mutableSetOf()
    
    /**
     * Only adds ids, never clears, so ids from earlier calls stay joined. Null memberships and
     * null class ids are skipped, and a null list adds nothing.
     */
    fun setJoinedGroupMemberships(joinedMemberships: List<GroupMembership?>?) {
        // Class ids are stored here, while rows and addJoinedGroupMembership match on membership
        // id, so the two must line up for a row to count as joined.
        mJoinedGroupIds.addAll(joinedMemberships?.mapNotNull { it?.classId } ?: emptyList())
    }
    
    override fun setList(items: MutableList<GroupMembership>?) {
        // Cleared before the new list is set so small group text from a previous list is dropped.
        // Each group then starts as null, meaning not yet fetched.
        mSmallGroupsMap.clear()
        items?.filterNotNull()?.forEach { membership ->
            mSmallGroupsMap[membership.group] = null
        }
        super.setList(items)
    }
    
    fun addJoinedGroupMembership(membership: GroupMembership?) {
        membership?.let {
            // Stores membership id, matching the check on bind. The whole list is redrawn so the
            // row swaps its join button for a click-through.
            mJoinedGroupIds.add(it.id)
            notifyDataSetChanged()
        }
    }
    
    /**
     * Sets the string with small groups information for a specific group. This string will be
     * used in GroupsListViewHolder to display appropriate information.
     */
    fun setSmallGroupString(group: Group?, smallGroupMemberships: List<GroupMembership?>?) {
        // An empty or null membership list stores an empty string or null. An empty string shows
        // the label with no names, and null makes the row request a fetch again when bound.
        mSmallGroupsMap[group] =
            smallGroupMemberships?.mapNotNull { it?.groupName }?.joinToString()
        
        // Rebinds every row, since the holder reads the map only while binding.
        notifyDataSetChanged()
    }
    
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LAYOUT_LIST_ITEM_ID, parent, false)
        return GroupsListViewHolder(view)
    }
    
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Null items are left unbound, so a reused holder keeps whatever it showed before.
        item?.let {
            (holder as GroupsListViewHolder).init(it)
        }
    }
    
    /**
     * ViewHolder for representing a list item in Groups list.
     */
    private inner class GroupsListViewHolder(private val mView: View) : RecyclerView.ViewHolder(mView) {
        
        private val mGroupIconImageView: ImageView = mView.findViewById(R.id.imageviewGroupIcon)
        private val mGroupNameTextView: TextView = mView.findViewById(R.id.textviewGroupName)
        private val mNumOfMembersTextView: TextView = mView.findViewById(R.id.textviewNumOfMembers)
        private val mSmallGroupsTextView: TextView = mView.findViewById(R.id.textviewSmallGroups)
        private val mJoinButton: View =  mView.findViewById(R.id.join)
        
        fun init(membership: GroupMembership) {
            val context = mGroupIconImageView.context
            
            // Fill color of group icon drawable using color value returned from server.
            val drawable = ContextCompat.getDrawable(context, R.drawable.search_filter_groups)
            drawable?.let {
                ViewUtil.setDrawableColorFilter(it, membership.hexColor)
            }
            mGroupIconImageView.setImageDrawable(drawable)
            
            mGroupNameTextView.text = membership.groupName
            
            val group = membership.group
            // A missing group counts as zero members, which leads to the no-members branch.
            val numMembers = group?.numMembers ?: 0
            val numMembersString = context.resources.getQuantityString(
                R.plurals.x_members_plural, numMembers, numMembers
            )
            mNumOfMembersTextView.text = numMembersString
            
            if (membership.isSmallGroup) {
                // If this is a small group, mark it as such instead of displaying group membership
                // information.
                mSmallGroupsTextView.setText(context.getString(R.string.small_group))
                mSmallGroupsTextView.visibility = View.VISIBLE
            } else if (numMembers > 0) {
                // Show small groups that this group contains.
                val smallGroupString = mSmallGroupsMap[group]
                if (smallGroupString != null) {
                    mSmallGroupsTextView.text =
                        context.getString(R.string.small_groups_x, smallGroupString)
                    mSmallGroupsTextView.visibility = View.VISIBLE
                } else {
                    // Small group info is not yet fetched. Hide field and ask the listener to
                    // fetch it.
                    mSmallGroupsTextView.visibility = View.GONE
                    // Called on every bind while the value is still null, so scrolling can ask for
                    // the same group more than once until setSmallGroupString stores a result.
                    mCallback.onFetchSmallGroups(group)
                }
            } else {
                // Group has no members. Hide field.
                mSmallGroupsTextView.visibility = View.GONE
            }
            // Both branches set the row listener and button visibility, because recycled holders
            // keep listeners from the row they showed before.
            if (mJoinedGroupIds.contains(membership.id)) {
                mView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        mCallback.onGroupClick(membership)
                    }
                })
                mJoinButton.visibility = View.GONE
            } else {
                // Cleared so a recycled row that was joined does not still open the group.
                mView.setOnClickListener(null)
                mJoinButton.visibility = View.VISIBLE
                mJoinButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        mCallback.onPremiumOrgJoinGroupClick(membership)
                    }
                })
            }
        }
    }
    
    /**
     * Callback that handles interactions between this adapter and its listener.
     */
    interface GroupsListAdapterListener: BaseRecyclerAdapter.BaseRecyclerAdapterListener {
        
        /**
         * Callback requests details for groups' small groups to be fetched from server.
         */
        fun onFetchSmallGroups(group: Group?)
        
        fun onGroupClick(membership: GroupMembership?)
        fun onPremiumOrgJoinGroupClick(membership: GroupMembership?)
    }
    
    companion object {
        
        private val LAYOUT_LIST_ITEM_ID = R.layout.group_list_item
    }
}

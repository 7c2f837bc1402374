/*
 * Shows community memberships as user rows, each bound from the membership's user through
 * UserViewHolder.initUser. A membership without a user leaves its holder unbound for that
 * position.
 */
package com.edmodo.app.page.community.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.model.datastructure.communities.CommunityMembership
import com.edmodo.app.page.profile.view.UserViewHolder
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.core.kotlin.inflate

class CommunityMembersAdapter : BaseRecyclerAdapter<CommunityMembership>() {
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return UserViewHolder(parent.inflate(UserViewHolder.LAYOUT_ID))
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val user = getItem(position)?.user
        if (user != null) {
            (holder as UserViewHolder).initUser(user)
        }
    }
}

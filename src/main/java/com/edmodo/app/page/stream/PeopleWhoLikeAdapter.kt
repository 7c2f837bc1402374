/*
 * Turns the paged Reaction list into user rows, with one UserViewHolder per reaction showing who
 * reacted.
 */
package com.edmodo.app.page.stream

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.model.datastructure.stream.Reaction
import com.edmodo.app.page.profile.view.UserViewHolder
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class PeopleWhoLikeAdapter : BaseRecyclerAdapter<Reaction>() {
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return UserViewHolder(ViewUtil.inflateView(UserViewHolder.LAYOUT_ID, parent))
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        getItem(position)?.let {
            // A missing item or a reaction without a creator skips initUser, so the holder's views
            // are left unchanged.
            if (it.creator != null) {
                (holder as UserViewHolder).initUser(it.creator)
            }
        }
    }
}

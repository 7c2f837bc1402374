/*
 * Lists classmates in a RecyclerView using the shared UserViewHolder and its layout. Creation
 * inflates that layout through ViewUtil. Binding fills a holder only when the item at the position
 * is non-null.
 */
package com.edmodo.app.page.profile.student.view

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.profile.view.UserViewHolder
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class ClassmatesListAdapter : BaseRecyclerAdapter<User>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = ViewUtil.inflateView(UserViewHolder.LAYOUT_ID, parent)
        return UserViewHolder(v)
    }

    override fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item: User? = getItem(position)
        // For a null item nothing is set, so a recycled holder keeps whatever it last displayed.
        item?.let {
            val holder: UserViewHolder = viewHolder as UserViewHolder
            holder.initUser(it)
        }
    }
}

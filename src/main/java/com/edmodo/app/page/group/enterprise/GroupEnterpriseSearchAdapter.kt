/*
 * Lists InstitutionGroupSimple rows from the institution search. Each row's view holder receives
 * the listener given to the constructor, so a tap reaches it with that row's institution. The
 * listener may be null.
 */
package com.edmodo.app.page.group.enterprise

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.EnterpriseGroupSearchItemBinding
import com.edmodo.app.model.datastructure.groups.InstitutionGroupSimple
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * The institutions found by the institution search; tapping one hands it to [listener].
 */
class GroupEnterpriseSearchAdapter(
    private val listener: GroupEnterpriseSearchItemClickListener?
) : BaseRecyclerAdapter<InstitutionGroupSimple>() {

    /**
     * The fragment supplies this from its activity when the activity implements it.
     */
    interface GroupEnterpriseSearchItemClickListener {
        fun onItemClick(groupSimple: InstitutionGroupSimple?)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        GroupEnterpriseSearchViewHolder(
            EnterpriseGroupSearchItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            listener
        )

    /**
     * The cast holds because onCreateItemViewHolder only creates GroupEnterpriseSearchViewHolder.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as GroupEnterpriseSearchViewHolder).setItem(getItem(position))
    }
}

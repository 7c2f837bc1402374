/*
 * Adapter for the checklist rows. Each row's binding is made through the generated binding class's
 * static inflate method, and every holder gets the same callback for its clicks. Items come from
 * BaseRecyclerAdapter via getItem.
 */
package com.edmodo.app.page.group.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.StreamEnterpriseChecklistItemBinding
import com.edmodo.app.page.group.data.EnterpriseChecklistItem
import com.edmodo.app.page.group.view.EnterpriseGroupChecklistViewHolder.EnterpriseChecklistCallback
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class EnterpriseGroupChecklistItemAdapter(val callback: EnterpriseChecklistCallback?) :
    BaseRecyclerAdapter<EnterpriseChecklistItem>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The method is found by reflection. Boolean::class.java is the primitive boolean, which
        // matches the inflate(LayoutInflater, ViewGroup, boolean) signature, and invoke takes null
        // as the receiver because the method is static.
        val binding = StreamEnterpriseChecklistItemBinding::class.java
            .getMethod(
                "inflate",
                LayoutInflater::class.java,
                ViewGroup::class.java,
                Boolean::class.java
            )
            .invoke(null, LayoutInflater.from(parent.context), parent, false)
                as StreamEnterpriseChecklistItemBinding
        return EnterpriseGroupChecklistItemViewHolder(binding, callback)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Binding happens only for checklist item holders.
        if (holder is EnterpriseGroupChecklistItemViewHolder) {
            holder.bind(item)
        }
    }
}

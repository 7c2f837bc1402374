package com.edmodo.library.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * The context of a holder's item view, for code that calls it as a function.
 */
fun RecyclerView.ViewHolder.getContext(): Context = itemView.context

/**
 * The context of the given holder's item view, for adapters.
 */
fun RecyclerView.Adapter<*>.getContext(holder: RecyclerView.ViewHolder): Context = holder.itemView.context

/**
 * Inflates a binding for a child of this group without attaching it; the caller adds the root.
 */
fun <T : ViewBinding> ViewGroup.createBinding(inflate: (LayoutInflater, ViewGroup, Boolean) -> T): T =
    inflate(LayoutInflater.from(context), this, false)

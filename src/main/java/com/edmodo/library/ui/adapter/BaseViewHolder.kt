package com.edmodo.library.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * Base view holder of the list rows: keeps the row's view binding, whose root is the item view.
 * Subclasses narrow [binding] to their own binding type.
 */
open class BaseViewHolder(open val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)

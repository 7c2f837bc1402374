/*
 * Binds each option to a list row, one row per option, and passes the listener to each row's
 * holder.
 */
package com.edmodo.app.widget.bottomsheet

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.library.core.kotlin.inflate

/**
 * The rows of a [ListSelectionBottomSheetFragment], one per option.
 */
open class ListSelectionBottomSheetAdapter(
    protected val mOptions: List<BottomSheetOption>,
    protected val mListener: BottomSheetListItemViewHolder.BottomSheetListItemViewHolderListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every row uses the same holder and layout, whatever viewType is.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        BottomSheetListItemViewHolder(parent.inflate(BottomSheetListItemViewHolder.LAYOUT_ID), mListener)

    /**
     * Only BottomSheetListItemViewHolder rows are bound; holders of any other type are left as
     * they are.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? BottomSheetListItemViewHolder)?.setOption(mOptions[position])
    }

    /**
     * The list has exactly one row per option; an empty list shows no rows.
     */
    override fun getItemCount(): Int = mOptions.size
}

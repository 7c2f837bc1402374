/*
 * Provides a list-selection bottom sheet with its own layout, whose adapter draws any option with
 * id DIVIDER_ID as a divider row rather than a selectable item. Callers build the options list
 * with the companion helpers. They append a divider after each group and drop a trailing one
 * before calling newInstance. Divider rows are inflated without the item listener, so they cannot
 * be selected.
 */
package com.edmodo.app.widget.bottomsheet

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.inflate

/**
 * List selection bottom sheet whose options can be separated by divider items.
 */
class EnterpriseGroupCreateBottomSheetFragment : ListSelectionBottomSheetFragment() {

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.enterprise_group_create_bottom_sheet_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Removes the list's first item decoration; at least one must be present or RecyclerView
        // throws here.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).removeItemDecorationAt(0)
    }

    override fun createAdapter(
        options: List<BottomSheetOption>,
        listener: BottomSheetListItemViewHolder.BottomSheetListItemViewHolderListener?
    ): ListSelectionBottomSheetAdapter {
        return Adapter(
            options,
            listener
        )
    }

    class Adapter(
        options: List<BottomSheetOption>,
        listener: BottomSheetListItemViewHolder.BottomSheetListItemViewHolderListener?
    ) : ListSelectionBottomSheetAdapter(
        options, listener
    ) {

        /**
         * The view type comes only from the option id. For example, options [A, divider, B] give
         * types 0, 1, 0.
         */
        override fun getItemViewType(position: Int): Int {
            return if (mOptions.get(position).id == DIVIDER_ID) {
                TYPE_DIVIDER
            } else {
                TYPE_NORMAL
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // Divider rows get a plain holder with no listener; every other option gets a
            // clickable list item.
            if (viewType == TYPE_DIVIDER) {
                return DividerViewHolder(
                    parent.inflate(
                        R.layout.enterprise_group_create_bottom_sheet_divider_item
                    )
                )
            } else {
                return BottomSheetListItemViewHolder(
                    parent.inflate(
                        R.layout.enterprise_group_create_bottom_sheet_item
                    ), mListener
                )
            }
        }
    }

    class DividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {

        /**
         * View type codes returned by getItemViewType and checked in onCreateViewHolder.
         */
        private const val TYPE_NORMAL = 0
        private const val TYPE_DIVIDER = 1

        /**
         * Sentinel id that marks divider rows, so real options must not use this value.
         */
        const val DIVIDER_ID = Integer.MIN_VALUE

        /**
         * Creates a new instance of bottom sheet dialog fragment.
         */
        fun newInstance(
            title: String?,
            options: ArrayList<BottomSheetOption>,
        ): EnterpriseGroupCreateBottomSheetFragment =
            EnterpriseGroupCreateBottomSheetFragment().applyArguments {
                putString("title", title)
                putParcelableArrayList("options", options)
            }

        /**
         * A divider is appended only after a real option, so an empty list gets none and repeated
         * calls never stack them. For example, [A] becomes [A, divider], and [A, divider] stays
         * unchanged.
         */
        fun checkToAddDividerItem(options: MutableList<BottomSheetOption>) {
            val lastOption = options.lastOrNull()

            if (lastOption != null && lastOption.id != DIVIDER_ID) {
                options.add(BottomSheetOption(DIVIDER_ID, ""))
            }
        }

        /**
         * Drops at most one trailing divider. For example, [A, divider] becomes [A], while [A] and
         * an empty list stay unchanged.
         */
        fun checkToRemoveLastDividerItem(options: MutableList<BottomSheetOption>) {
            if (options.isNotEmpty()) {
                val lastOption = options.lastOrNull()
                if (lastOption != null && lastOption.id == DIVIDER_ID) {
                    options.removeAt(options.size - 1)
                }
            }
        }
    }
}

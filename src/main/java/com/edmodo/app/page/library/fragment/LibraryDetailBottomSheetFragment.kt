/*
 * Fills three text views from the library item stored in the arguments by newInstance, each time
 * the view is created.
 */
package com.edmodo.app.page.library.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.widget.bottomsheet.ShowOnResumeBottomSheetDialogFragment
import com.edmodo.library.core.kotlin.applyArguments

/**
 * Bottom sheet with the details of one library item: its name, type and creator.
 */
class LibraryDetailBottomSheetFragment : ShowOnResumeBottomSheetDialogFragment() {

    override fun getLayoutId(): Int = R.layout.library_detail_bottom_sheet_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an item, the views keep the text the layout gives them.
        val item = arguments?.getParcelable<EdmodoLibraryItem>(KEY_LIBRARY_ITEM) ?: return
        view.findViewById<TextView>(R.id.tvName).text = item.title
        // The raw type string is shown when no display string exists.
        view.findViewById<TextView>(R.id.tvType).text = item.fileTypeDisplayString ?: item.type
        // With no creator the text is set to null, which a TextView shows as empty.
        view.findViewById<TextView>(R.id.tvCreator).text = item.creator?.name
    }

    companion object {
        private const val KEY_LIBRARY_ITEM = "library_item"

        @JvmStatic
        fun newInstance(item: EdmodoLibraryItem) = LibraryDetailBottomSheetFragment().applyArguments {
            putParcelable(KEY_LIBRARY_ITEM, item)
        }
    }
}

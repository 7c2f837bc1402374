/*
 * Reuses the list sheet's list and option handling with its own layout.
 */
package com.edmodo.app.widget.bottomsheet

import android.os.Bundle
import com.edmodo.androidlibrary.R

/**
 * A list of options without a title, on a sheet with rounded top corners.
 */
class BottomSheetRoundFragment : ListSelectionBottomSheetFragment() {

    /**
     * Only the layout differs; arguments, title handling and selection come from the parent class.
     */
    override fun getLayoutId(): Int = R.layout.bottom_sheet_round_fragment

    companion object {
        @JvmStatic
        fun newInstance(options: List<BottomSheetOption>): BottomSheetRoundFragment = BottomSheetRoundFragment().apply {
            // The bundle is built by the parent's factory with a null title, so onViewCreated
            // hides the title view.
            arguments = ListSelectionBottomSheetFragment.newInstance(null, options).arguments ?: Bundle()
        }
    }
}

package com.edmodo.app.page.stream.composer

import android.view.View
import com.edmodo.app.widget.bottomsheet.BottomSheetRoundFragment

/**
 * Click listener for launching the Post as view displaying possible values for
 * posting as admin or not
 */
class PostAsAdminClickListener(private val fragment: ComposerFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val sheetMenuItems = PostAsOption.buildOption(fragment.mComposerData.type, fragment.postAsAdmin)
        val sheet = BottomSheetRoundFragment.newInstance(sheetMenuItems)
        sheet.setListener { item ->
            when (item.id) {
                1 -> fragment.postAsAdmin = true
                2 -> fragment.postAsAdmin = false
            }
            // The name label is refreshed even when postAsAdmin did not change.
            fragment.setNameTextView(fragment.postAsAdmin)
        }
        sheet.showOnResume(fragment.activity)
    }
}

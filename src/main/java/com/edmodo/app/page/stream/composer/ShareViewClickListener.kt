package com.edmodo.app.page.stream.composer

import android.view.View
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.widget.bottomsheet.BottomSheetRoundFragment

/**
 * Click listener for launching the Share view displaying possible values for sharing
 * information for the posts requiring a ShareType
 */
class ShareViewClickListener(private val fragment: ComposerFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val sheetMenuItems = RecipientOption.buildOption(fragment.mComposerData.type, fragment.currentShareOption)
        val sheet = BottomSheetRoundFragment.newInstance(sheetMenuItems)
        sheet.setListener { item ->
            fragment.updateShareOption(item)
            // Only ALL and PUBLIC posts persist the chosen option and re-check the send button;
            // other types just update the current option.
            if (fragment.mComposerData.type == ShareType.ALL || fragment.mComposerData.type == ShareType.PUBLIC) {
                fragment.saveShareOption(item)
                fragment.checkSendBtnActive()
            }
        }
        // Shown through showOnResume so the sheet appears once the fragment's activity is resumed.
        sheet.showOnResume(fragment.activity)
    }
}

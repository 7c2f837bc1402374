/*
 * Opens the rich text header bottom sheet after hiding the keyboard, with the editor fragment set
 * to receive the chosen header; it is the block passed to activity?.let.
 */
package com.edmodo.app.page.todo.agenda

import androidx.fragment.app.FragmentActivity

import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.markdown.RichTextHeaderBottomSheetFragment

internal class HeaderTagSheetAction(private val fragment: AgendaSectionEditFragment) : (FragmentActivity) -> Unit {
    override fun invoke(fragmentActivity: FragmentActivity) {
        DeviceUtil.hideVirtualKeyboard(fragment.activity)
        RichTextHeaderBottomSheetFragment.newInstance(fragmentActivity)
            .setHeaderTagAttachCallback(fragment)
            .showOnResume(fragment)
    }
}

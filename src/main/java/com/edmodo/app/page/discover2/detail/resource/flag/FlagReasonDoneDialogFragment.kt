/*
 * Shows a bottom sheet confirming that a flag was sent, with a tappable community guidelines link
 * and a button that closes it. After the layout named by getLayoutId is inflated, onViewCreated
 * puts the text from getReadGuide into the guide view and makes the done button dismiss the sheet.
 */
package com.edmodo.app.page.discover2.detail.resource.flag

import android.os.Bundle
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.util.BrowserUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.widget.bottomsheet.ShowOnResumeBottomSheetDialogFragment

class FlagReasonDoneDialogFragment : ShowOnResumeBottomSheetDialogFragment() {

    companion object {
        fun newInstance(): FlagReasonDoneDialogFragment {
            return FlagReasonDoneDialogFragment()
        }
    }

    override fun getLayoutId() = R.layout.dialog_fragment_resource_flag_reason_done

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvReadGuide).text = getReadGuide()
        // Without LinkMovementMethod the clickable span in the guide text would not react to taps.
        requireView().findViewById<TextView>(R.id.tvReadGuide).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<Button>(R.id.btnDone).setOnClickListener {
            dismiss()
        }
    }

    private fun getReadGuide(): Spannable? {
        val readMoreClickable = LinkifiedText(
            getString(R.string.community_guide),
            LinkUtil.COLOR_LINK,
            false,
            View.OnClickListener {
                activity?.let { BrowserUtil.launchEdmodoCustomTab(it, AppSettings.current.communityGuidelinesUrl) }
            })
        // The clickable carries the same community guide string that ends the combined text, and
        // its click opens the guidelines URL in a custom tab only while the fragment has an
        // activity.
        return LinkUtil.linkifyString("${getString(R.string.read_edmodo)} ${getString(R.string.community_guide)}", readMoreClickable)
    }

}

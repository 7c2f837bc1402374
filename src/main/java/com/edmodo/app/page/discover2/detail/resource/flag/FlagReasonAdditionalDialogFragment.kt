/*
 * Forms the second step of flagging a resource. This bottom sheet shows the reason already picked,
 * collects optional free text and sends the report. The source id and reason are set directly in
 * newInstance and also saved as arguments, so onCreate can restore them if the system rebuilds the
 * fragment. Back reopens the reason-selection dialog with the same values. Report sends the
 * request on the IO dispatcher, then opens the done dialog, posts a success event and closes the
 * sheet.
 */
package com.edmodo.app.page.discover2.detail.resource.flag

import android.os.Bundle
import android.text.Spannable
import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.flag.FlagReason
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.bottomsheet.ShowOnResumeBottomSheetDialogFragment
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.synthetic.main.dialog_fragment_resource_flag_reason_additional.*

class FlagReasonAdditionalDialogFragment : ShowOnResumeBottomSheetDialogFragment() {

    private var mSourceId: Long = 0L
    private var mSelectedFlagReason: FlagReason? = null

    companion object {

        @JvmStatic
        fun newInstance(sourceId: Long, selectedFlagReason: FlagReason?): FlagReasonAdditionalDialogFragment {
            return FlagReasonAdditionalDialogFragment().applyArguments { fragment ->
                putLong("source_id", sourceId)
                putParcelable("flag_reason", selectedFlagReason)
                // The fields are assigned right away as well as saved in the bundle, so they hold
                // values even before onCreate reads them back.
                fragment.mSourceId = sourceId
                fragment.mSelectedFlagReason = selectedFlagReason
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_resource_flag_reason_additional
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ivBack.setOnClickListener {
            // The current source id and reason go back to the selection dialog, so the user
            // returns to the same choice. That dialog is shown before this one is dismissed.
            showFlagReasonSelectedDialog()
            dismiss()
        }

        tvSelectedReason.text = getSelectedReason()
        tvProviderMoreInfoLabel.text = getProviderMoreInfoLabel()
        btnReport.setOnClickListener {
            onClickReportBtn()
        }
    }

    private fun showFlagReasonSelectedDialog() {
        val fragment = FlagReasonSelectDialogFragment.newInstance(mSourceId, mSelectedFlagReason)
        // show can throw IllegalStateException when the fragment manager can no longer commit. It
        // is caught and logged, so the next dialog simply does not appear.
        try {
            fragmentManager?.let {
                fragment.show(it, FlagReasonSelectDialogFragment::class.java.simpleName)
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    fun showFlagReasonDoneDialog() {
        val fragment = FlagReasonDoneDialogFragment.newInstance()
        try {
            fragmentManager?.let {
                fragment.show(it, FlagReasonDoneDialogFragment::class.java.simpleName)
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    private fun getSelectedReason(): Spannable? {
        val baseStr = getString(R.string.selected)
        // The rule colors only the "Selected" prefix gray; the reason text after the colon keeps
        // the default style.
        val linkedRule = LinkifiedText(
                baseStr,
                R.color.gray_content_text,
                false,
                false,
                null) as LinkifiedRule
        val linkedStr =
                "$baseStr: ${mSelectedFlagReason?.getReasonTranslationFallback()}"
        return LinkUtil.linkifyString(linkedStr, linkedRule)
    }

    private fun getProviderMoreInfoLabel(): Spannable? {
        val optionalStr = "(${getString(R.string.optional)})"
        // Only the parenthesized "optional" word is colored gray, after the "provide more
        // information" text.
        val linkedRule = LinkifiedText(
                optionalStr,
                R.color.gray_content_text,
                false,
                false,
                null) as LinkifiedRule
        val linkedStr = "${getString(R.string.provide_more_information)} $optionalStr"
        return LinkUtil.linkifyString(linkedStr, linkedRule)
    }

    private fun onClickReportBtn() {
        // The text is read on the calling thread, before the coroutine starts, so the request
        // sends what was typed at the moment of the tap.
        val moreInfo = etMoreInfo?.text.toString()
        launchUI {
            withIO {
                OneAPI.getService().reportFlaggedResource(
                        sourceId = mSourceId,
                        reasonId = mSelectedFlagReason?.id ?: 0L,
                        additionalDetail = moreInfo)
            }
            // These steps run only after the request returns; an exception from withIO skips the
            // done dialog, the event and the dismiss.
            showFlagReasonDoneDialog()
            // Subscribers to ResourceReportSuccess learn that the report was sent.
            EventBusUtil.post(SubscribeEvent.ResourceReportSuccess())
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // getLong returns 0 when the key is missing, which matches the field's initial value.
            mSourceId = it.getLong("source_id")
            mSelectedFlagReason = it.getParcelable("flag_reason")
        }
    }
}

/*
 * Bottom sheet, built through newInstance, that lists two options and reports the picked one, or a
 * cancel, to a single listener and then closes. The listener comes from setHeaderTagAttachCallback
 * when that is called before attaching. Otherwise onAttach looks for it on the parent fragment and
 * then on the hosting context. If neither implements the interface, choices are dropped silently.
 */
package com.edmodo.app.util.markdown

import android.content.Context
import android.content.DialogInterface
import com.edmodo.androidlibrary.R
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment

/**
 * Sheet to turn the current line of a rich-text editor into a large title or back into normal
 * text; the choice goes to the [OnHeadTagAttachListener] set, else to the parent fragment or the
 * activity when it is one.
 */
class RichTextHeaderBottomSheetFragment : ListSelectionBottomSheetFragment() {

    interface OnHeadTagAttachListener {
        fun onLargeTitleSelected()
        fun onNormalTextSelected()
        fun onCancel()
    }

    private var headerListener: OnHeadTagAttachListener? = null

    fun setHeaderTagAttachCallback(listener: OnHeadTagAttachListener?): RichTextHeaderBottomSheetFragment {
        headerListener = listener
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // An explicit callback wins. A recreated sheet starts with this field null, so the lookup
        // below finds the listener again.
        if (headerListener == null) {
            headerListener = parentFragment as? OnHeadTagAttachListener ?: context as? OnHeadTagAttachListener
        }
    }

    /** The sheet was dismissed without a choice. */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        headerListener?.onCancel()
    }

    override fun onOptionSelected(option: BottomSheetOption) {
        // An id that matches neither option calls nothing, but the sheet still dismisses.
        when (option.id) {
            OPTION_LARGE_TITLE -> headerListener?.onLargeTitleSelected()
            OPTION_NORMAL_TEXT -> headerListener?.onNormalTextSelected()
        }
        dismiss()
    }

    companion object {
        private const val OPTION_LARGE_TITLE = 1
        private const val OPTION_NORMAL_TEXT = 2

        @JvmStatic
        fun newInstance(context: Context?): RichTextHeaderBottomSheetFragment {
            // A null context gives both options empty labels, through orEmpty.
            val options = listOf(
                BottomSheetOption(OPTION_LARGE_TITLE, context?.getString(R.string.large_title).orEmpty()),
                BottomSheetOption(OPTION_NORMAL_TEXT, context?.getString(R.string.normal_text).orEmpty())
            )
            return RichTextHeaderBottomSheetFragment().apply {
                // Only the arguments of the base-class instance are used, so this subclass carries
                // the same option list, with null as the first factory argument.
                arguments = ListSelectionBottomSheetFragment.newInstance(null, options).arguments
            }
        }
    }
}

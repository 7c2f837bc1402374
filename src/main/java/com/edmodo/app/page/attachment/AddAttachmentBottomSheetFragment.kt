/*
 * A bottom sheet listing up to six ways to attach, chosen by a bitmask at creation. Each pick goes
 * to the callback and the sheet closes. Camera and gallery first open a second sheet, which gets
 * the same callback, to choose an image or a video. A callback set through the setter takes
 * precedence; otherwise onAttach looks one up.
 */
package com.edmodo.app.page.attachment

import android.content.Context
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.library.LibraryUserType
import com.edmodo.app.page.stream.composer.SketchTrackingUtil
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.app.widget.bottomsheet.MediaSelectionBottomSheetFragment

/**
 * Sheet of the ways to add an attachment: the camera or the gallery (each asking next for an
 * image or a video), a file from the library or the device, a link, or a sketch. The pick goes
 * to the [AttachOperationCallback] set, else to the parent fragment or the activity when it is one.
 */
class AddAttachmentBottomSheetFragment : ListSelectionBottomSheetFragment() {

    /**
     * Kept across onAttach. If it is still null when a pick is made, library, device, link and
     * sketch picks only close the sheet.
     */
    private var callback: AttachOperationCallback? = null

    /**
     * Returns this, so the call can be chained after newInstance and before the sheet is shown.
     */
    fun setAttachOperationCallback(callback: AttachOperationCallback?): AddAttachmentBottomSheetFragment {
        this.callback = callback
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fills the callback only when none was set, preferring the parent fragment over the host
        // context.
        if (callback == null) {
            callback = parentFragment as? AttachOperationCallback ?: context as? AttachOperationCallback
        }
    }

    override fun onOptionSelected(option: BottomSheetOption) {
        when (option.id) {
            OPTION_CAMERA -> showMediaSelection(MediaSelectionBottomSheetFragment.Type.TAKE_NEW)
            OPTION_GALLERY -> showMediaSelection(MediaSelectionBottomSheetFragment.Type.SELECT_FROM_GALLERY)
            OPTION_LIBRARY -> callback?.onAddFileFromLibraryClick()
            OPTION_DEVICE -> callback?.onAddFileFromDeviceClick()
            OPTION_LINK -> callback?.onAddLinkClick()
            OPTION_SKETCH -> callback?.onDrawSketchClick()
        }
        // Runs for every option, after any second sheet has been queued, so this sheet always
        // closes on a pick.
        dismiss()
    }

    /** The image-or-video sheet opens where this one was shown, with the same callback. */
    private fun showMediaSelection(type: MediaSelectionBottomSheetFragment.Type) {
        val sheet = MediaSelectionBottomSheetFragment.newInstance(context, type).setAttachOperationCallback(callback)
        val parent = parentFragment
        if (parent != null) {
            sheet.showOnResume(parent)
        } else {
            sheet.showOnResume(activity)
        }
    }

    companion object {
        /** The options, as bits of the options argument of [newInstance]. */
        const val OPTION_CAMERA = 1
        const val OPTION_GALLERY = 2
        const val OPTION_LIBRARY = 4
        const val OPTION_DEVICE = 8
        const val OPTION_LINK = 16
        const val OPTION_SKETCH = 32
        /**
         * The sum of all six bits: 1 + 2 + 4 + 8 + 16 + 32 = 63.
         */
        private const val ALL_OPTIONS = 63

        /**
         * @param options the options offered, a sum of the OPTION_ bits; all of them by default
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(context: Context?, options: Int = ALL_OPTIONS): AddAttachmentBottomSheetFragment {
            // Rows are added in this fixed order, whatever bits are set. For example,
            // OPTION_CAMERA or OPTION_LINK, which is 17, gives only the camera and link rows. A
            // null context gives empty labels.
            val list = mutableListOf<BottomSheetOption>()
            fun add(id: Int, textResId: Int) {
                if (options and id != 0) {
                    list.add(BottomSheetOption(id, context?.getString(textResId).orEmpty()))
                }
            }
            add(OPTION_CAMERA, R.string.use_camera)
            add(OPTION_GALLERY, R.string.choose_from_gallery)
            add(OPTION_LIBRARY, LibraryUserType.libraryOrBackpackRes(R.string.file_from_library))
            add(OPTION_DEVICE, R.string.file_from_device)
            add(OPTION_LINK, R.string.add_link)
            // Handled separately because the sketch row also takes whether SketchTrackingUtil says
            // to highlight it.
            if (options and OPTION_SKETCH != 0) {
                list.add(BottomSheetOption(OPTION_SKETCH, context?.getString(R.string.draw_a_sketch).orEmpty(),
                    SketchTrackingUtil.shouldHighlightBottomSheetOption()))
            }
            return AddAttachmentBottomSheetFragment().apply {
                // Takes the arguments of a ListSelectionBottomSheetFragment built with the title
                // and rows, so this subclass reads them the way its base class expects.
                arguments = ListSelectionBottomSheetFragment.newInstance(context?.getString(R.string.add_an_attachment), list).arguments
            }
        }
    }
}

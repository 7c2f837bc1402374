/*
 * Lists two options, image and video, on the list sheet; its Type, stored in the arguments,
 * decides whether a pick opens the gallery or the camera. onOptionSelected replaces the parent's
 * handling entirely: it calls the matching method of the AttachOperationCallback and dismisses.
 * The parent's selection listener is not called. The callback is found in onAttach like the
 * parent's listener: one set in code first, then the parent fragment, then the activity.
 */
package com.edmodo.app.widget.bottomsheet

import android.content.Context
import android.os.Bundle
import com.edmodo.androidlibrary.R
import com.edmodo.app.page.attachment.AttachOperationCallback

/**
 * Sheet offering an image or a video, either from the gallery or taken new, depending on its
 * [Type]; the pick goes to the [AttachOperationCallback] set, else to the parent fragment or the
 * activity when it is one.
 */
class MediaSelectionBottomSheetFragment : ListSelectionBottomSheetFragment() {

    enum class Type {
        SELECT_FROM_GALLERY, TAKE_NEW
    }

    private var callback: AttachOperationCallback? = null

    /**
     * Read from the arguments on each use; missing or unreadable arguments mean
     * SELECT_FROM_GALLERY.
     */
    private val type: Type
        get() = arguments?.getSerializable(KEY_TYPE) as? Type ?: Type.SELECT_FROM_GALLERY

    /**
     * Returns this for chaining. Like the parent's listener, it is not kept in the arguments, so
     * it is lost when the sheet is recreated.
     */
    fun setAttachOperationCallback(callback: AttachOperationCallback?): MediaSelectionBottomSheetFragment {
        this.callback = callback
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (callback == null) {
            callback = parentFragment as? AttachOperationCallback ?: context as? AttachOperationCallback
        }
    }

    override fun onOptionSelected(option: BottomSheetOption) {
        // Example: a TAKE_NEW sheet with the video row picked calls onTakeNewVideoClick. Ids other
        // than the two below call nothing, but the sheet still closes.
        val fromGallery = type == Type.SELECT_FROM_GALLERY
        when (option.id) {
            OPTION_IMAGE -> if (fromGallery) callback?.onOpenImageGalleryClick() else callback?.onTakeNewPhotoClick()
            OPTION_VIDEO -> if (fromGallery) callback?.onOpenVideoGalleryClick() else callback?.onTakeNewVideoClick()
        }
        dismiss()
    }

    companion object {
        private const val KEY_TYPE = "type"
        /**
         * Ids of the two rows, matched in onOptionSelected.
         */
        private const val OPTION_IMAGE = 100
        private const val OPTION_VIDEO = 101

        @JvmStatic
        fun newInstance(context: Context?, type: Type): MediaSelectionBottomSheetFragment {
            // A null context gives a null title, which hides the title view, and empty row labels.
            val title = when (type) {
                Type.SELECT_FROM_GALLERY -> context?.getString(R.string.select_from_gallery_colon)
                Type.TAKE_NEW -> context?.getString(R.string.take_new_colon)
            }
            val options = listOf(
                BottomSheetOption(OPTION_IMAGE, context?.getString(R.string.image).orEmpty()),
                BottomSheetOption(OPTION_VIDEO, context?.getString(R.string.video).orEmpty())
            )
            return MediaSelectionBottomSheetFragment().apply {
                // The arguments start from the parent's bundle of title and options, and the type
                // is then added to that same bundle.
                arguments = ListSelectionBottomSheetFragment.newInstance(title, options).arguments?.apply { putSerializable(KEY_TYPE, type) }
            }
        }
    }
}

/*
 * AddAttachmentBottomSheetFragment calls only the last four methods directly. For camera and
 * gallery picks it passes the callback on to the media selection sheet instead.
 */
package com.edmodo.app.page.attachment

/**
 * Receives the way the user chose to add an attachment (from the attachment sheets).
 */
interface AttachOperationCallback {
    fun onOpenImageGalleryClick()

    fun onOpenVideoGalleryClick()

    fun onTakeNewPhotoClick()

    fun onTakeNewVideoClick()

    fun onAddFileFromLibraryClick()

    fun onAddFileFromDeviceClick()

    fun onAddLinkClick()

    fun onDrawSketchClick()
}

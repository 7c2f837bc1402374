/*
 * Extends AttachmentManager so that results from the library and GIF pickers become non-media
 * attachments. onActivityResult claims those two request codes and reads the first matching
 * parcelable extra from the result intent. It passes that item to the listener's
 * onNonMediaAttachmentAdded, and every other code goes to the superclass.
 * onAddFileFromLibraryClick is an empty hook that subclasses override to launch a picker.
 */
package com.edmodo.app.page.attachment

import android.app.Activity
import android.content.Intent
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.page.stream.composer.SketchTrackingUtil
import com.edmodo.app.util.ExceptionLogUtil

open class EdmodoAttachmentManager : AttachmentManager {

    constructor(
            activity: BaseActivity<*>,
            fragment: BaseFragment?,
            onActivityResultTarget: AttachmentManager.OnActivityResultTarget,
            listener: AttachmentManager.AttachmentManagerListener,
            shouldHandleUploadTracking: Boolean,
            sketchInitiator: SketchTrackingUtil.SketchInitiator)
            : super(activity, fragment, onActivityResultTarget, listener, shouldHandleUploadTracking, sketchInitiator)

    constructor(
            activity: BaseActivity<*>,
            fragment: BaseFragment?,
            onActivityResultTarget: AttachmentManager.OnActivityResultTarget,
            listener: AttachmentManager.AttachmentManagerListener,
            shouldHandleUploadTracking: Boolean,
            sketchInitiator: SketchTrackingUtil.SketchInitiator,
            aspectRatios: IntArray?)
            : super(activity, fragment, onActivityResultTarget, listener, shouldHandleUploadTracking, sketchInitiator, aspectRatios)

    /**
     * Returns true when the code was handled here, so the caller skips its own handling. For both
     * library and GIF codes the result is true even if the picker was cancelled or returned no
     * item.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return when (requestCode) {
            // library item requests
            Code.ATTACHMENT_ADD_LIBRARY_ITEM, Code.ATTACHMENT_NEW_SELECT_GIF -> {
                onAddLibraryItemResult(resultCode, data)
                true
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /*
     * Adds the selected library item as a non-media attachment
     */
    private fun onAddLibraryItemResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {

            val attachable = when {
                // Extras are checked in this order and only the first key present is used. For
                // example, an intent holding both library_item and gif_selected yields the
                // library_item value.
                data?.hasExtra("library_item") == true -> data!!.getParcelableExtra<Attachable>("library_item")
                data?.hasExtra("onedrive_library_item") == true -> data!!.getParcelableExtra<Attachable>("onedrive_library_item")
                data?.hasExtra("google_drive_library_item") == true -> data!!.getParcelableExtra<Attachable>("google_drive_library_item")
                data?.hasExtra("gif_selected") == true -> data!!.getParcelableExtra<Attachable>("gif_selected")
                else -> {
                    // An OK result with none of the four keys, including a null intent, is logged
                    // as an error and adds no attachment.
                    val exception = IllegalStateException("Library item was not returned.")
                    ExceptionLogUtil.log(exception)
                    null
                }
            }
            attachable?.let {
                mListener.onNonMediaAttachmentAdded(attachable)
            }
        }
    }

    open fun onAddFileFromLibraryClick() {}
}

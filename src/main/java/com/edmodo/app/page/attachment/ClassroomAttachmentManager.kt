/*
 * Makes the add-from-library action open AttachFromLibraryActivity for a result under
 * Code.ATTACHMENT_ADD_LIBRARY_ITEM. The inherited onActivityResult sends that result to the
 * library-item handler, which turns it into a non-media attachment.
 */
package com.edmodo.app.page.attachment

import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.constant.Code
import com.edmodo.app.page.library.AttachFromLibraryActivity
import com.edmodo.app.page.stream.composer.SketchTrackingUtil

class ClassroomAttachmentManager(
        activity: BaseActivity<*>,
        fragment: BaseFragment?,
        onActivityResultTarget: AttachmentManager.OnActivityResultTarget,
        listener: AttachmentManager.AttachmentManagerListener,
        shouldHandleUploadTracking: Boolean,
        sketchInitiator: SketchTrackingUtil.SketchInitiator) :
        EdmodoAttachmentManager(activity, fragment, onActivityResultTarget, listener, shouldHandleUploadTracking, sketchInitiator) {

    override fun onAddFileFromLibraryClick() {
        // Nothing is launched when shouldNotContinue() returns true.
        if (shouldNotContinue()) return

        startActivityForResult(
                AttachFromLibraryActivity.createIntent(false, null),
                Code.ATTACHMENT_ADD_LIBRARY_ITEM)
    }
}

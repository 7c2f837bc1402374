/*
 * On click, asks the attachment manager for storage read permission and passes opening the gallery
 * as the callback; nothing happens if the manager is null.
 */
package com.edmodo.app.page.todo.task

import android.view.View

internal class MediaAttachmentClickListener(private val activity: TaskCreationActivity)
    : View.OnClickListener {

    override fun onClick(v: View) {
        activity.mAttachmentManager?.requestReadExternalStoragePermission {
            activity.showMediaGallery()
        }
    }

}

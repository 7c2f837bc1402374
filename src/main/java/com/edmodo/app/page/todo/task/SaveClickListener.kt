/*
 * Handles the save click of the task creation page. It checks the title, the description length
 * and the upload state of attachments. At the first failed check it shows a dialog or toast and
 * stops. Otherwise it shows a wait indicator, disables the button and launches a create request
 * when the activity's task id is 0, or an update request otherwise.
 */
package com.edmodo.app.page.todo.task

import android.view.View
import androidx.core.view.isVisible
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.planner.GenericClass
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.launchUI

/**
 * Listener for the save button.
 */
class SaveClickListener(private val activity: TaskCreationActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val title = activity.binding.editTextTaskTitle.text?.toString()
        if (title.isNullOrEmpty()) {
            AlertDialogFactory.showTitleEmptyDialog(activity)
            return
        }

        // When both are visible, the note container's text wins over the editable notes field.
        val description = when {
            activity.binding.notesContainer.isVisible -> {
                activity.binding.textViewNoteContent.text?.toString()
            }
            activity.binding.editTextNotes.isVisible -> {
                activity.binding.editTextNotes.text?.toString()
            }
            else -> null
        }

        // A null description counts as length 0: 500 characters pass, 501 are rejected.
        if ((description?.length ?: 0) > 500) {
            AlertDialogFactory.showDescriptionTooLongDialog(activity)
            return
        }

        // This is null when no class map was loaded or the selected name is missing from it.
        val genericClass: GenericClass? = activity.mClassMap?.get(activity.mSelectedClass)

        // Null attachment lists are dropped before flattening, so media can be an empty list.
        val media = listOfNotNull(activity.mExistingMediaAttachments,
                activity.mMediaAttachments, activity.mNonMediaAttachments).flatten()

        // Saving is blocked while any local file is still uploading
        for (attachable in media) {
            if (attachable is LocalFile && !attachable.isUploaded) {
                ToastUtil.showShort(R.string.uploading_file_wait)
                return
            }
        }
        activity.showWaitIndicator(false)
        // The button is disabled to block repeat clicks, and the view is passed on to the request.
        v.isEnabled = false

        if (activity.mTaskId == 0L) {
            activity.launchUI { CreateTaskRequest(activity, title, description, genericClass, media, v).run() }
        } else {
            activity.launchUI { UpdateTaskRequest(activity, title, description, genericClass, media, v).run() }
        }
    }
}

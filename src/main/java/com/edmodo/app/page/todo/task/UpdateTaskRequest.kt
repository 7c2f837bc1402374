/*
 * Saves edits to an existing task, identified by the activity's task id, and returns the updated
 * timeline item to the caller. The activity supplies the category, due date, task id and timeline
 * item, while the constructor supplies the text fields, class and attachments. The server call
 * runs on an IO context. On success it posts a change event, stores the returned task in the
 * timeline item and puts that item in the result intent. It then finishes the activity and shows a
 * toast. On a NetworkError it re-enables the view, logs the error and shows an edit error dialog.
 * The wait indicator is hidden either way.
 */
package com.edmodo.app.page.todo.task

import android.app.Activity
import android.content.Intent
import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.getActivity
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.model.datastructure.planner.GenericClass
import com.edmodo.app.model.datastructure.stream.Task
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.params.AttachmentParams
import com.edmodo.app.page.common.BaseAlertDialogFactory
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO

import java.util.Locale

internal class UpdateTaskRequest(private val activity: TaskCreationActivity,
    private val title: String?,
    private val description: String?,
    private val genericClass: GenericClass?,
    private val fullMediaAttachments: List<AbstractMediaItem>,
    private val view: View) {

    suspend fun run() {
        try {
            val task: Task = withIO {
                // Lower-casing with English rules makes any casing of "task" match the check below
                // on every device locale.
                val category = activity.mSelectedCategory?.toLowerCase(
                    Locale.ENGLISH)

                // The plain "task" category is sent as an empty category
                OneAPI.service.updateTask(activity.mTaskId, title, description,
                    activity.mDueDate, genericClass?.classId,
                    genericClass?.classType, AttachmentParams.create(fullMediaAttachments),
                    if (category == "task") "" else category)
            }

            EventBusUtil.post(SubscribeEvent.TaskChanged(task))

            // The item is read once into a local, so the null check also covers the assignment
            // that follows.
            val timelineItem = activity.mTimelineItem
            if (timelineItem != null) {
                // The returned task replaces the item's content in place, so the item sent back in
                // the intent reflects the saved state.
                timelineItem.content = task
            }

            val intent = Intent()
            // If the activity has no timeline item, the extra is put as null.
            intent.putExtra("timeline_item", activity.mTimelineItem)

            // The result is set before finish so that it reaches the calling activity with
            // RESULT_OK.
            activity.setResult(Activity.RESULT_OK, intent)

            activity.finish()

            ToastUtil.showShort(R.string.task_update_success_message)
        } catch (e: NetworkError) {
            // Failure leaves the activity open, and re-enabling the view allows another attempt.
            view.isEnabled = true

            LogUtil.e(e)

            BaseAlertDialogFactory.showOkDialog(activity.getActivity(),
                R.string.error, R.string.error_edit_task)
        } finally {
            activity.hideWaitIndicator()
        }
    }

}

/*
 * Sends a new task to the server and, on success, announces it and closes the task screen. The
 * activity supplies the category, due date and attachment manager state, while the constructor
 * supplies the text fields, class and attachments. The network call runs on an IO context. On
 * success it posts a creation event, records a tracking event, finishes the activity and shows a
 * toast. On a NetworkError it re-enables the given view, logs the error and shows an error dialog.
 * The wait indicator is hidden whichever way run ends.
 */
package com.edmodo.app.page.todo.task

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
import com.edmodo.app.track.TrackPlannerCalendar
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO

import java.util.Locale

internal class CreateTaskRequest(private val activity: TaskCreationActivity,
    private val title: String?,
    private val description: String?,
    private val genericClass: GenericClass?,
    private val fullMediaAttachments: List<AbstractMediaItem>,
    private val view: View) {

    suspend fun run() {
        try {
            val task: Task = withIO {
                // Lower-casing with a fixed English locale lets "Task" or "TASK" match "task" the
                // same way on every device locale.
                val category = activity.mSelectedCategory?.toLowerCase(
                    Locale.ENGLISH)

                // The plain "task" category is sent without a category
                OneAPI.service.createTask(title, description,
                    activity.mDueDate, genericClass?.classId,
                    genericClass?.classType, AttachmentParams.create(fullMediaAttachments),
                    if (category == "task") null else category)

            }

            // Subscribers receive the task object returned by the server, not the values typed
            // into the form.
            EventBusUtil.post(SubscribeEvent.CreateTask(task))

            TrackPlannerCalendar.CreateNewModal().send("task")

            activity.finish()

            ToastUtil.showShort(R.string.task_creation_success_message)
        } catch (e: NetworkError) {
            // The activity stays open, so re-enabling the passed view lets the user try again.
            view.isEnabled = true

            LogUtil.e(e)

            BaseAlertDialogFactory.showOkDialog(activity.getActivity(),
                R.string.error, R.string.error_create_task)
        } finally {
            activity.hideWaitIndicator()
        }
    }

}

/*
 * Shows one task from a timeline item, with controls that depend on the user's role. Teachers
 * reach edit and delete through the more-info menu. Everyone else gets an edit icon, and a
 * mark-as-done button when the task is still active. Editing opens TaskCreationActivity for a
 * result, and an OK result replaces mTimelineItem, redraws the page and notifies the host
 * listener. Mark-as-done and delete swap the content for a loading indicator, call the API off the
 * main thread, post an event-bus change, set TIMELINE_TASK_DONE and finish, or show a toast and
 * restore the content on a network error.
 */
package com.edmodo.app.page.todo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.finish
import com.edmodo.app.base.fragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.stream.Task
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.chat.ChatUtil
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.page.todo.task.TaskCreationActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class TaskDetailFragment : TimelineTaskDetailFragment(), ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener {

    /**
     * Built lazily because getString needs an attached context. Cancel has no branch in
     * onBottomSheetOptionSelected, so picking it runs none of the edit or delete code.
     */
    private val mOptionItems: List<BottomSheetOption> by lazy { listOf(BottomSheetOption(BOTTOM_SHEET_OPTION_ID_EDIT,
            getString(R.string.edit)), BottomSheetOption(BOTTOM_SHEET_OPTION_ID_DELETE, getString(R.string.delete)), BottomSheetOption(BOTTOM_SHEET_OPTION_ID_CANCEL, getString(R.string.cancel))) }

    interface TaskDetailFragmentListener {
        fun onTaskEdited()
    }

    /**
     * Stays null when the host does not implement the interface; in that case edits are simply not
     * reported to it.
     */
    private var mListener: TaskDetailFragmentListener? = null

    override fun getTitle(): String {
        return getString(R.string.task)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TaskDetailFragmentListener) {
            mListener = context
        } else {
            // The missing interface is logged instead of thrown, so the fragment still works
            // inside such a host.
            ExceptionLogUtil.log(IllegalArgumentException(
                    "$context must implement TaskDetailFragmentListener!"))
        }
    }

    /**
     * Both menu items are cached from onCreateOptionsMenu; until the menu is inflated they are
     * null and the ?. visibility calls in onViewCreated do nothing.
     */
    private var mMoreInfoMenu: MenuItem? = null
    private var mMessageTeacherMenu: MenuItem? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // Teachers lose the edit icon and the call-to-action row. Other users keep the icon and
        // see message-teacher only when the task's creator is a teacher.
        if (Session.isTeacher()) {
            mMoreInfoMenu?.isVisible = true
            mMessageTeacherMenu?.isVisible = false
            this.view?.findViewById<ImageView>(R.id.imageViewEdit)?.visibility = View.GONE
            this.view?.findViewById<LinearLayout>(R.id.taskCtaContainer)?.visibility = View.GONE
        } else {
            mMoreInfoMenu?.isVisible = false
            mMessageTeacherMenu?.isVisible = mTimelineItem?.creator?.isTeacher == true
            this.view?.findViewById<ImageView>(R.id.imageViewEdit)?.visibility = View.VISIBLE
            this.view?.findViewById<ImageView>(R.id.imageViewEdit)?.setOnClickListener {
                ListSelectionBottomSheetFragment.newInstance(null, mOptionItems).also { it.setListener(this) }.showOnResume(activity)
            }
            val task = mTimelineItem?.content as? Task
            if (task != null) {
                // Only an "active" task shows the row with a mark-as-done handler. Any other
                // status only relabels the text as completed and leaves the row's visibility
                // unchanged.
                if (task.status == "active") {
                    this.view?.findViewById<TextView>(R.id.textViewTaskCta)?.text = getString(R.string.mark_as_done)
                    this.view?.findViewById<LinearLayout>(R.id.taskCtaContainer)?.visibility = View.VISIBLE
                    this.view?.findViewById<TextView>(R.id.textViewTaskCta)?.setOnClickListener {
                        makeTaskComplete(task)
                    }
                } else {
                    this.view?.findViewById<TextView>(R.id.textViewTaskCta)?.text = getString(R.string.completed)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Inflation runs in a coroutine because Session.isParent() is read through withIO, so the
        // message-teacher item is settled only after that call resumes.
        launchUI(fragment) {
            inflater.inflate(R.menu.menu_event_or_task_detail, menu)

            mMoreInfoMenu = menu.findItem(R.id.actionMoreInfo)
            mMoreInfoMenu?.isVisible = Session.isTeacher()

            // The message teacher action is only kept for parents
            val isParent = withIO { Session.isParent() }
            if (isParent) {
                mMessageTeacherMenu = menu.findItem(R.id.actionMessageTeacher)
                mMessageTeacherMenu?.isVisible = mTimelineItem?.creator?.isTeacher == true
            } else {
                // Non-parents have the item removed outright, so mMessageTeacherMenu stays null
                // for them.
                menu.removeItem(R.id.actionMessageTeacher)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionMoreInfo -> {
                ListSelectionBottomSheetFragment.newInstance("", mOptionItems).also { it.setListener(this) }.showOnResume(this)
                true
            }
            R.id.actionMessageTeacher -> {
                // Chat opens only for a teacher creator, seeded with the reply_message string and
                // the item's text.
                mTimelineItem?.creator?.apply {
                    if (isTeacher) {
                        ChatUtil.messageTeacher(activity, id, R.string.reply_message, mTimelineItem?.contentText)
                    }
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Code.TIMELINE_TASK_UPDATE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The edited item arrives under the same "timeline_item" key used by
                    // newInstance. It is then redrawn, and only after that is the host told.
                    mTimelineItem = data?.getParcelableExtra("timeline_item")
                    setUpUI()
                    mListener?.onTaskEdited()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        // Drops selections that arrive after the fragment is detached, since both branches need
        // its activity and views.
        if (isAdded) {
            when (option.id) {
                BOTTOM_SHEET_OPTION_ID_EDIT -> {
                    // The edit screen's result comes back through onActivityResult under
                    // TIMELINE_TASK_UPDATE.
                    ActivityUtil.startActivityForResult(this,
                            TaskCreationActivity.createIntent(mTimelineItem),
                            Code.TIMELINE_TASK_UPDATE)
                    activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay_vertical)
                }
                BOTTOM_SHEET_OPTION_ID_DELETE -> {
                    deleteTask()
                }
            }
        }
    }

    private fun makeTaskComplete(task: Task) {
        // Content and action row are hidden while the request runs, which also blocks a second tap
        // on the button.
        view?.findViewById<ProgressBar>(R.id.loadingIndicator)?.visibility = View.VISIBLE
        view?.findViewById<NestedScrollView>(R.id.taskContentContainer)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.taskCtaContainer)?.visibility = View.GONE
        launchUI(this) {
            try {
                // The server's copy of the task after the status change is what gets posted on the
                // event bus.
                val completedTask = withIO { OneAPI.getService().updateTaskStatus(task.id, "complete") }
                EventBusUtil.post(SubscribeEvent.TaskChanged(completedTask))
                setResult(Code.TIMELINE_TASK_DONE)
                // Leaves the screen with TIMELINE_TASK_DONE as its result.
                finish()
            } catch (e: NetworkError) {
                ToastUtil.showShort(R.string.error_mark_task_done)
                // VISIBLE is passed because this path starts only from an active task, whose row
                // was shown.
                showTaskContent(View.VISIBLE)
            } finally {
                // Runs on success and failure alike. On failure the catch block shows the content
                // and action views again.
                hideWaitIndicator()
            }
        }
    }

    /** Shows the task again in place of the loading indicator, after a request failed. */
    private fun showTaskContent(ctaVisibility: Int) {
        view?.findViewById<ProgressBar>(R.id.loadingIndicator)?.visibility = View.GONE
        view?.findViewById<NestedScrollView>(R.id.taskContentContainer)?.visibility = View.VISIBLE
        // The row gets the given value rather than a fixed one, so each caller restores its own
        // prior state.
        view?.findViewById<LinearLayout>(R.id.taskCtaContainer)?.visibility = ctaVisibility
    }

    private fun deleteTask() {
        // Content that is not a Task makes delete do nothing; no loading state appears.
        val task = mTimelineItem?.content as? Task
        if (task != null) {
            // Remembers the row's visibility before hiding it, so a failed delete puts back the
            // same state. For example, a teacher's row was GONE and stays GONE instead of becoming
            // VISIBLE. A missing view falls back to GONE.
            val ctaVisibility = view?.findViewById<LinearLayout>(R.id.taskCtaContainer)?.visibility ?: View.GONE
            view?.findViewById<ProgressBar>(R.id.loadingIndicator)?.visibility = View.VISIBLE
            view?.findViewById<NestedScrollView>(R.id.taskContentContainer)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.taskCtaContainer)?.visibility = View.GONE
            launchUI(this) {
                try {
                    withIO { OneAPI.getService().deleteTaskById(task.id) }
                    ToastUtil.showShort(R.string.delete_task_successfully)
                    // Other screens learn of the deletion by task id, since no task object remains
                    // to send.
                    EventBusUtil.post(SubscribeEvent.TaskDelete(task.id))
                    setResult(Code.TIMELINE_TASK_DONE)
                    finish()
                } catch (e: NetworkError) {
                    ToastUtil.showShort(R.string.error_delete_task)
                    showTaskContent(ctaVisibility)
                } finally {
                    hideWaitIndicator()
                }
            }
        }

    }

    override fun onMediaItemSelected(position: Int, file: File?) {
        // The position is ignored, and the preview always opens on the chosen file at index 0.
        ActivityUtil.startActivity(context, ImagePreviewActivity.createIntent(file, 0))
    }

    companion object {
        /**
         * Matched by id in onBottomSheetOptionSelected, where only edit and delete have branches.
         */
        private const val BOTTOM_SHEET_OPTION_ID_EDIT = 1000
        private const val BOTTOM_SHEET_OPTION_ID_DELETE = 1001
        private const val BOTTOM_SHEET_OPTION_ID_CANCEL = 1002

        @JvmStatic
        fun newInstance(timelineItem: TimelineItem?): TaskDetailFragment {
            // Stores the item under "timeline_item", the same key onActivityResult reads back from
            // the edit screen.
            return TaskDetailFragment().applyArguments {
                putParcelable("timeline_item", timelineItem)
            }
        }
    }
}

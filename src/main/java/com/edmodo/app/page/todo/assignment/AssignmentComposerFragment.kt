/*
 * Drives the assignment form. Arguments give the assignment being edited, a template, starting
 * recipients and attachments, and saved state then restores the recipients, due date and lock
 * switch over them. Two picker activities return the due date and the recipients through
 * onActivityResult, and each result refreshes its label. The Assign or Save menu item checks the
 * form and, on a coroutine, creates or updates the assignment on the server. A returned assignment
 * is posted on the event bus and then handed to the host's Listener.
 */
package com.edmodo.app.page.todo.assignment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.params.AttachmentParams
import com.edmodo.app.model.params.RecipientParams
import com.edmodo.app.page.common.DateTimePickerActivity
import com.edmodo.app.page.stream.recipients.SelectRecipientsActivity
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.synthetic.main.assignment_composer_fragment.*
import java.util.Date

/**
 * Distinct request codes let onActivityResult tell the due date picker from the recipient picker;
 * any other code goes to the base class.
 */
private const val REQUEST_CODE_DUE_DATE = 1501
private const val REQUEST_CODE_RECIPIENTS = 1502

/**
 * Form that assigns a new assignment (title, description, due date, recipients, lock after due,
 * the attachments it was opened with) or edits an existing one, whose recipients then stay.
 */
class AssignmentComposerFragment : BaseFragment() {
    /**
     * Null when creating; when set, it switches the title, the menu label, the recipient row and
     * the server call to editing.
     */
    private var mEditedAssignment: Assignment? = null
    /**
     * The chosen recipients, sent only when creating; they are kept in saved state, so a picker
     * result survives recreation.
     */
    private var mRecipients: List<BaseRecipient> = mutableListOf()
    /**
     * Attachments from the arguments, sent only with a new assignment; they are not in saved state
     * and are read again from the arguments.
     */
    private var mAttachments: List<Attachable> = mutableListOf()
    private var mDueDate: Date? = null
    private var mLockAfterDue: Boolean = false
    private var mListener: Listener? = null

    interface Listener {
        /**
         * Called with the assignment the server returned after creating or editing it.
         */
        fun onAssignmentSaved(assignment: Assignment)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a Listener is only logged, not thrown; mListener stays null, and
        // saving then only posts the event.
        if (context is Listener) {
            mListener = context
        } else {
            ExceptionLogUtil.log(
                ClassCastException("$context must implement AssignmentComposerFragment.Listener"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Arguments are read first and saved state second, so after recreation the restored
        // recipients, due date and lock value replace the ones from the arguments.
        arguments?.run {
            mEditedAssignment = getParcelable("assignment")
            mRecipients = getParcelableArrayList<BaseRecipient>("recipients") ?: mutableListOf()
            mAttachments = getParcelableArrayList<Attachable>("attachments") ?: mutableListOf()
            mDueDate = mEditedAssignment?.dueAt
            mLockAfterDue = mEditedAssignment?.lockAfterDue ?: false
        }
        savedInstanceState?.run {
            mRecipients = getParcelableArrayList<BaseRecipient>("recipients") ?: mutableListOf()
            mDueDate = getSerializable("due_date") as? Date
            mLockAfterDue = getBoolean("lock_after_due")
        }
    }

    override fun getLayoutId(): Int = R.layout.assignment_composer_fragment

    override fun getTitle(): String =
        getString(if (mEditedAssignment == null) R.string.create_assignment else R.string.edit)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only on first creation: afterwards the text fields restore their own text, which setText
        // would overwrite.
        if (savedInstanceState == null) {
            // A template or the edited assignment fills the text fields once.
            val initial = mEditedAssignment ?: arguments?.getParcelable<Assignment>("template")
            editTextTitle?.setText(initial?.title)
            editTextDescription?.setText(initial?.description)
        }
        linearLayoutDueDate?.setOnClickListener {
            ActivityUtil.startActivityForResult(
                this, DateTimePickerActivity.createIntent(mDueDate), REQUEST_CODE_DUE_DATE)
        }
        // The recipients of an existing assignment are not edited here.
        linearLayoutRecipients?.visibility = if (mEditedAssignment == null) View.VISIBLE else View.GONE
        linearLayoutRecipients?.setOnClickListener {
            ActivityUtil.startActivityForResult(
                this,
                SelectRecipientsActivity.createIntent(ShareType.ALL, mRecipients, false, false, "owner,co_teacher"),
                REQUEST_CODE_RECIPIENTS)
        }
        // The switch starts from mLockAfterDue, which may come from saved state, and every change
        // is written back so that saving and onSaveInstanceState see it.
        scLockAfterDueDate?.isChecked = mLockAfterDue
        scLockAfterDueDate?.setOnCheckedChangeListener { _, checked -> mLockAfterDue = checked }
        setDueDate()
        setRecipients()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.timeline_item_creation_menu, menu)
        // The shared creation menu is reused: its create item is relabeled Assign or Save and its
        // edit item is hidden.
        menu.findItem(R.id.mnuCreateItem).setTitle(if (mEditedAssignment == null) R.string.assign else R.string.save)
        menu.findItem(R.id.mnuEditItem).isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.mnuCreateItem -> {
                saveAssignment()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only RESULT_OK changes anything, so a cancelled picker keeps the old value; a result
            // without a Date extra clears the due date.
            REQUEST_CODE_DUE_DATE -> if (resultCode == Activity.RESULT_OK) {
                mDueDate = data?.getSerializableExtra("date") as? Date
                setDueDate()
            }
            REQUEST_CODE_RECIPIENTS -> if (resultCode == Activity.RESULT_OK) {
                // A result without the list empties the recipients, and a new assignment then
                // fails the recipient check.
                mRecipients = data?.getParcelableArrayListExtra<BaseRecipient>("recipients") ?: mutableListOf()
                setRecipients()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList("recipients", ArrayList<BaseRecipient>(mRecipients))
        outState.putSerializable("due_date", mDueDate)
        outState.putBoolean("lock_after_due", mLockAfterDue)
        super.onSaveInstanceState(outState)
    }

    private fun setDueDate() {
        // When the date formats to an empty string, as with no due date, the label prompts the
        // user to set one.
        textViewDueDate?.text = DateUtil.getDateTimeString(mDueDate).ifEmpty { getString(R.string.set_date) }
    }

    private fun setRecipients() {
        // No count is shown for zero recipients; three recipients show "3".
        textViewNumOfRecipients?.text = if (mRecipients.isNotEmpty()) mRecipients.size.toString() else null
    }

    private fun saveAssignment() {
        // Surrounding spaces are trimmed, so a title of only spaces counts as empty; a missing
        // view also gives an empty title.
        val title = editTextTitle?.text?.toString()?.trim().orEmpty()
        // Copied to a local val so the compiler can treat it as non-null after the check below;
        // mDueDate is a var and cannot be smart cast.
        val dueDate = mDueDate
        // The checks run in order and stop at the first failure with one toast: title, then due
        // date, then recipients, which are required only when creating.
        when {
            title.isEmpty() -> ToastUtil.showShort(R.string.title_empty)
            dueDate == null -> ToastUtil.showShort(R.string.no_due_date_message)
            mEditedAssignment == null && mRecipients.isEmpty() -> ToastUtil.showShort(R.string.no_recipients_message)
            else -> launchUI {
                try {
                    // The wait indicator is hidden in finally, so it goes away whether the request
                    // returns a value, returns null or throws.
                    showWaitIndicator(false)
                    val description = editTextDescription?.text?.toString()
                    // Captured once so the server call and the event type below agree, and so it
                    // can be smart cast inside the block.
                    val edited = mEditedAssignment
                    val saved = withIO {
                        if (edited == null) {
                            OneAPI.getService().createAssignment(
                                title, description, dueDate, mLockAfterDue,
                                RecipientParams.create(mRecipients), AttachmentParams.create(mAttachments))
                        } else {
                            // An update sends no recipients, and it sends the edited assignment's
                            // own attachments, not mAttachments.
                            OneAPI.getService().updateAssignment(
                                edited.id, title, description, dueDate, mLockAfterDue,
                                AttachmentParams.create(edited.attachments?.allAttachments))
                        }
                    }
                    // A null result means nothing was saved and brings a general error toast.
                    if (saved != null) {
                        // The event goes out before the listener is called: ADD for a new
                        // assignment and UPDATE for an edit.
                        EventBusUtil.post(SubscribeEvent.AssignmentOpr(
                            if (edited == null) SubscribeEvent.AssignmentOpr.ASSIGNMENT_ADD
                            else SubscribeEvent.AssignmentOpr.ASSIGNMENT_UPDATE,
                            saved))
                        mListener?.onAssignmentSaved(saved)
                    } else {
                        ToastUtil.showShort(R.string.error_general)
                    }
                } finally {
                    hideWaitIndicator()
                }
            }
        }
    }

    companion object {
        /**
         * @param assignment The assignment to edit, or null to create one.
         * @param template An assignment whose title and description start a new one.
         */
        @JvmStatic
        fun newInstance(
            assignment: Assignment?,
            template: Assignment?,
            recipients: List<BaseRecipient>?,
            attachments: List<Attachable>?
        ): AssignmentComposerFragment {
            // Null lists are stored as null, so onCreate falls back to empty lists; other lists
            // are copied into the ArrayList that Bundle needs.
            return AssignmentComposerFragment().applyArguments {
                putParcelable("assignment", assignment)
                putParcelable("template", template)
                putParcelableArrayList("recipients", recipients?.let { ArrayList(it) })
                putParcelableArrayList("attachments", attachments?.let { ArrayList(it) })
            }
        }
    }
}

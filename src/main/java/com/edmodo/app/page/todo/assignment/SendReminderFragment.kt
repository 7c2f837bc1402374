/*
 * Builds one check box for each distinct student who is both in the groups and in the not-viewed
 * ids, and keeps each box with its id in mChecks. The ids the user cleared go into saved state,
 * and the reminder text is prefilled only on first creation. The Send menu item turns the checked
 * ids and the text into the activity's result and finishes it.
 */
package com.edmodo.app.page.todo.assignment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.page.todo.assignment.data.AssignmentGroup
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.util.cache.CacheHelper
import kotlinx.android.synthetic.main.send_reminder_fragment.*

/**
 * The reminder text and one check box per student who has not viewed the assignment. Sending
 * returns "reminder_selected" (the checked students' ids) and "reminder_text"; the assignment
 * screen sends the messages.
 */
class SendReminderFragment : BaseFragment() {
    // Student id and check box, in display order; both saved state and the result are read from
    // it.
    private val mChecks = mutableListOf<Pair<Long, CheckBox>>()

    override fun getLayoutId(): Int = R.layout.send_reminder_fragment

    override fun getTitle(): String = getString(R.string.assignment_send_a_reminder)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments, no text and no check boxes are set up.
        val args = arguments ?: return
        if (savedInstanceState == null) {
            val title = args.getParcelable<Assignment>("assignment")?.title
            // Prefilled as the reminder word, a colon and the assignment title; after recreation
            // the field keeps the user's own text.
            etReminderText?.setText("${getString(R.string.reminder)}: ${title.orEmpty()}")
        }
        val ids = args.getLongArray("not_viewed_user_ids") ?: LongArray(0)
        // Ids the user had cleared before recreation; none on first creation.
        val unchecked = savedInstanceState?.getLongArray("reminder_unchecked") ?: LongArray(0)
        // A student in several of the classes is listed once.
        CacheHelper.getParcelListCache<AssignmentGroup>(args, "assignment_groups").orEmpty()
            .flatMap { it.userSorted }
            .filter { it.id in ids }
            .distinctBy { it.id }
            .forEach { user ->
                val check = CheckBox(requireContext()).apply {
                    text = user.name
                    // Every student starts checked unless their id was saved as cleared, so only
                    // the user's own clearings carry over.
                    isChecked = user.id !in unchecked
                }
                // Boxes are added in the order of the groups and their sorted students, each id at
                // its first appearance.
                llReminderRecipients?.addView(check)
                mChecks.add(user.id to check)
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Check boxes made in code have no view ids, so their state is saved here by hand: with
        // ids 1, 2 and 3 and box 2 cleared, [2] is stored, and after recreation 1 and 3 come back
        // checked.
        outState.putLongArray("reminder_unchecked",
            mChecks.filter { !it.second.isChecked }.map { it.first }.toLongArray())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.timeline_item_creation_menu, menu)
        menu.findItem(R.id.mnuCreateItem).setTitle(R.string.send)
        menu.findItem(R.id.mnuEditItem).isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.mnuCreateItem) return super.onOptionsItemSelected(item)
        val selected = mChecks.filter { it.second.isChecked }.map { it.first }.toLongArray()
        // With nothing checked, a toast shows and the screen stays open.
        if (selected.isEmpty()) {
            ToastUtil.showShort(R.string.no_recipients_message)
        } else {
            activity?.run {
                setResult(Activity.RESULT_OK, Intent()
                    .putExtra("reminder_selected", selected)
                    .putExtra("reminder_text", etReminderText?.text?.toString()))
                finish()
            }
        }
        // The Send item is always handled here, whether or not a result was set.
        return true
    }

    companion object {
        fun newInstance(assignment: Assignment?, groups: List<AssignmentGroup>, notViewedUserIds: LongArray) =
            SendReminderFragment().applyArguments {
                putParcelable("assignment", assignment)
                CacheHelper.putParcelListCache(this, "assignment_groups", groups)
                putLongArray("not_viewed_user_ids", notViewedUserIds)
            }
    }
}

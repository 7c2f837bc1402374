/*
 * The assignment to edit is found in the intent's timeline item, or inside a message whose content
 * is a timeline item. A library item supplies a template instead, and recipients and attachments
 * can be given for a new assignment. The composer fragment receives all four and calls
 * onAssignmentSaved, which wraps the saved assignment back into whichever container the intent
 * held and finishes with RESULT_OK. Each createIntent fills only its own extras, so the others
 * read as null.
 */
package com.edmodo.app.page.todo.assignment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.TimelineItem

/**
 * Hosts the assignment composer. Opened to edit, it returns the edited item under the key it was
 * given ("timeline_item" or "message"); a new assignment returns RESULT_OK alone.
 */
class AssignmentComposerActivity : BaseSingleFragmentActivity(), AssignmentComposerFragment.Listener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    override fun createMainContentFragment(): Fragment {
        // Only a library item whose content is an Assignment becomes a template; anything else
        // gives none.
        val template = intent.getParcelableExtra<EdmodoLibraryItem>("library_item")?.item as? Assignment
        return AssignmentComposerFragment.newInstance(
            editedAssignment(),
            template,
            intent.getParcelableArrayListExtra<BaseRecipient>("recipients"),
            intent.getParcelableArrayListExtra<Attachable>("attachments")
        )
    }

    private fun editedAssignment(): Assignment? {
        // A timeline item in the intent takes priority over a message when both are present.
        val timelineItem = intent.getParcelableExtra<TimelineItem>("timeline_item")
            ?: intent.getParcelableExtra<Message>("message")?.content as? TimelineItem
        return timelineItem?.content as? Assignment
    }

    override fun onAssignmentSaved(assignment: Assignment) {
        val data = Intent()
        // Read again from the intent, so the fallback recipients are the ones the composer was
        // opened with.
        val old = editedAssignment()
        // The answer to an edit may leave out the recipients; the ones shown before stay.
        val updated = if (assignment.recipients == null) assignment.copy(recipients = old?.recipients) else assignment
        intent.getParcelableExtra<TimelineItem>("timeline_item")?.let {
            data.putExtra("timeline_item", it.copy(content = updated))
        }
        intent.getParcelableExtra<Message>("message")?.let { message ->
            val item = message.content as? TimelineItem
            data.putExtra("message", message.copy(content = item?.copy(content = updated) ?: item))
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    companion object {

        fun createIntent(recipients: List<BaseRecipient?>?, attachments: List<Attachable>?): Intent =
            Intent(Edmodo.getInstance(), AssignmentComposerActivity::class.java).apply {
                // Null entries are dropped from the recipients, and a null list leaves the extra
                // null.
                putParcelableArrayListExtra("recipients", recipients?.let { ArrayList(it.filterNotNull()) })
                putParcelableArrayListExtra("attachments", attachments?.let { ArrayList(it) })
            }

        fun createIntent(timelineItem: TimelineItem?): Intent =
            Intent(Edmodo.getInstance(), AssignmentComposerActivity::class.java)
                .putExtra("timeline_item", timelineItem)

        fun createIntent(message: Message?): Intent =
            Intent(Edmodo.getInstance(), AssignmentComposerActivity::class.java)
                .putExtra("message", message)

        fun createIntent(libraryItem: EdmodoLibraryItem?): Intent =
            Intent(Edmodo.getInstance(), AssignmentComposerActivity::class.java)
                .putExtra("library_item", libraryItem)
    }
}

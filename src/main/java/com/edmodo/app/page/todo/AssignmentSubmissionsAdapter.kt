/*
 * Flattens three lists of assignment recipients into one list of Row values. Each Row decides the
 * view type, the layout and the binding of its position. setData rebuilds and redraws everything,
 * and it shows nothing at all when timelineItem is null. Taps go to the optional listener.
 */
package com.edmodo.app.page.todo

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.assignments.AssignmentRecipient
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.util.ViewUtil
import com.edmodo.library.ui.util.ImageUtil

/**
 * The students of an assignment in three sections: turned in but not graded, graded, and not
 * turned in. Each section is headed by its name and count; a section with more students than
 * loaded ends in a "more" row that asks the listener for the next page.
 */
class AssignmentSubmissionsAdapter(
    private val listener: AssignmentSubmissionsAdapterListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows form a sealed class, so each when over them is exhaustive. A More row carries the
     * load-more callback of its own section.
     */
    private sealed class Row {
        class Header(val titleResId: Int, val count: Int) : Row()
        class Recipient(val recipient: AssignmentRecipient, val graded: Boolean) : Row()
        class More(val onClick: () -> Unit) : Row()
    }

    private var rows: List<Row> = emptyList()

    /** Rebuilds the rows from the loaded students of each section and the sections' totals. */
    fun setData(
        timelineItem: TimelineItem?,
        notGraded: List<AssignmentRecipient>,
        notGradedTotal: Int,
        graded: List<AssignmentRecipient>,
        gradedTotal: Int,
        notTurnedIn: List<AssignmentRecipient>,
        notTurnedInTotal: Int
    ) {
        val rows = mutableListOf<Row>()
        // Without a timeline item the list is emptied, even if students were passed in.
        if (timelineItem != null) {
            addSection(rows, R.string.not_graded, notGraded, notGradedTotal, false) { listener?.onNotGradedLoadMoreClick() }
            addSection(rows, R.string.graded, graded, gradedTotal, true) { listener?.onGradedLoadMoreClick() }
            addSection(rows, R.string.not_turned_in, notTurnedIn, notTurnedInTotal, false) { listener?.onNotTurnedInLoadMoreClick() }
        }
        this.rows = rows
        notifyDataSetChanged()
    }

    private fun addSection(
        rows: MutableList<Row>,
        titleResId: Int,
        recipients: List<AssignmentRecipient>,
        total: Int,
        graded: Boolean,
        loadMore: () -> Unit
    ) {
        // A section with nothing loaded gets no header, even if its total is positive.
        if (recipients.isEmpty()) return
        // The count shown is the larger of the total and the loaded size; for example, a total of
        // 0 with 4 loaded shows 4.
        rows.add(Row.Header(titleResId, maxOf(total, recipients.size)))
        recipients.forEach { rows.add(Row.Recipient(it, graded)) }
        // Example: 10 loaded out of 25 gives a header "(25)", ten recipient rows and a More row.
        // With 25 of 25 there is no More row.
        if (recipients.size < total) rows.add(Row.More(loadMore))
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = when (rows[position]) {
        is Row.Header -> TYPE_HEADER
        is Row.Recipient -> TYPE_RECIPIENT
        is Row.More -> TYPE_MORE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // TYPE_MORE uses the empty-message layout, whose root, like the header's, must be a
        // TextView because binding casts it.
        val layout = when (viewType) {
            TYPE_HEADER -> R.layout.quiz_submission_header_item
            TYPE_RECIPIENT -> R.layout.quiz_submission_item
            else -> R.layout.list_item_empty_message
        }
        return object : RecyclerView.ViewHolder(ViewUtil.inflateView(layout, parent)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (val row = rows[position]) {
            is Row.Header -> (view as TextView).text = "${view.context.getString(row.titleResId)} (${row.count})"
            is Row.More -> {
                (view as TextView).setText(R.string.more)
                // The click listener is set on every bind, so a recycled More row calls the
                // callback of the section it now shows.
                view.setOnClickListener { row.onClick() }
            }
            is Row.Recipient -> {
                val recipient = row.recipient
                ImageUtil.loadUserAvatarImage(view.context, recipient.recipient?.smallAvatar,
                    view.findViewById<ImageView>(R.id.imageviewProfilePic), true)
                view.findViewById<TextView>(R.id.textviewName).text = recipient.recipient?.formalName
                val grade = recipient.grade
                // Only rows of the graded section show a score, and only when a grade exists.
                // Otherwise the status is set to null, so a recycled row keeps no old text.
                view.findViewById<TextView>(R.id.textviewStatus).text = if (row.graded && grade != null) {
                    view.context.getString(R.string.score_total_grade, grade.gradeScore, grade.gradeTotal)
                } else {
                    null
                }
                view.setOnClickListener { listener?.onSubmissionClick(recipient) }
            }
        }
    }

    /**
     * Callbacks for a recipient tap and for the load-more row of each section.
     */
    interface AssignmentSubmissionsAdapterListener {
        fun onSubmissionClick(assignmentRecipient: AssignmentRecipient?)
        fun onNotGradedLoadMoreClick()
        fun onGradedLoadMoreClick()
        fun onNotTurnedInLoadMoreClick()
    }

    private companion object {
        const val TYPE_HEADER = 1
        const val TYPE_RECIPIENT = 2
        const val TYPE_MORE = 3
    }
}

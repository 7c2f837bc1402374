/*
 * Feeds a list of submissions to a sectioned RecyclerView in which each submission forms one
 * section with a sequence header and a single body row. The adapter also owns the expand and
 * collapse state, keyed by list index in statusMap, and passes itself to both holder types as the
 * source of that state and the handler of header clicks. setList resets the state so only the
 * first submission starts expanded. A header click flips one entry, rebuilds the section data and
 * rebinds that section's body, and the body's holder then reads the new flag to size its
 * container.
 */
package com.edmodo.app.page.todo.assignment.submissions

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.AssignmentSubmissionItemBinding
import com.edmodo.androidlibrary.databinding.AssignmentSubmissionSequenceItemBinding
import com.edmodo.app.model.datastructure.assignments.AssignmentSubmission
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.ui.uitableview.section.EdmSection
import com.edmodo.library.ui.uitableview.section.EdmUITableViewAdapter

class AssignmentSubmissionsAdapter(
    private val isGrader: Boolean = false,
    private val callback: AssignmentSubmissionViewHolder.Callback,
    private val resubmissionCallback: AssignmentSubmissionViewHolder.RequestResubmissionCallback? = null
) : BaseRecyclerAdapter<AssignmentSubmission>(), OnSubmissionVisibilityChangedListener,
    AssignmentSubmissionSequenceViewHolder.Callback {

    companion object {
        /**
         * Both ids differ from 404, which is the type returned for any other section item type.
         */
        private const val TYPE_SUBMISSION = 2001
        private const val TYPE_SEQUENCE_HEADER = 2002
    }

    /**
     * Maps a submission index to its expanded flag; an index missing from the map counts as
     * collapsed and cannot be toggled.
     */
    private val statusMap: LinkedHashMap<Int, Boolean> = linkedMapOf()

    override fun getItemViewType(position: Int, item: AssignmentSubmission?): Int {
        return when (getSectionItemType(position)) {
            // The section item types for header and body; anything else maps to the unknown-type
            // holder.
            EdmUITableViewAdapter.TYPE_SECTION_HEADER -> TYPE_SEQUENCE_HEADER
            EdmUITableViewAdapter.TYPE_SECTION_CHILD -> TYPE_SUBMISSION
            else -> 404
        }
    }

    override fun getRealItem(position: Int): Any? {
        // Body rows resolve to their section's submission because each section holds exactly one
        // submission, while header rows fall back to the base lookup.
        return if (isBodyItem(position)) {
            val sectionPositionFromPosition = getSectionPositionFromPosition(position)
            list[sectionPositionFromPosition]
        } else {
            super.getRealItem(position)
        }
    }

    override fun calculateSectionData(): List<EdmSection> {
        val size = list.size
        val out = ArrayList<EdmSection>(list.size)
        // Builds one section per submission, each with one child; the second argument is true only
        // when there are two or more submissions.
        list.forEachIndexed { _, _ ->
            val edmSection = EdmSection(1, size > 1, false)
            out.add(edmSection)
        }
        return out
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_SEQUENCE_HEADER -> {
                // Calls the binding's static inflate(LayoutInflater, ViewGroup, boolean) by
                // reflection with attachToParent false, so the RecyclerView does the attaching.
                val binding = AssignmentSubmissionSequenceItemBinding::class.java
                    .getMethod(
                        "inflate",
                        LayoutInflater::class.java,
                        ViewGroup::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                    .invoke(null, LayoutInflater.from(parent.context), parent, false) as AssignmentSubmissionSequenceItemBinding

                // The adapter fills both constructor arguments, acting as the holder's click
                // callback and its source of expand state.
                AssignmentSubmissionSequenceViewHolder(binding, this, this)
            }

            TYPE_SUBMISSION -> {
                val binding = AssignmentSubmissionItemBinding::class.java
                    .getMethod(
                        "inflate",
                        LayoutInflater::class.java,
                        ViewGroup::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                    .invoke(null, LayoutInflater.from(parent.context), parent, false) as AssignmentSubmissionItemBinding

                AssignmentSubmissionViewHolder(binding, isGrader, callback, resubmissionCallback, this)
            }

            else -> UnknownTypeViewHolder(parent)
        }
    }

    override fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val sectionPositionFromPosition = getSectionPositionFromPosition(position)
        // getOrNull gives null for an out-of-range section, and the submission holder accepts a
        // null submission.
        val assignmentSubmission = list.getOrNull(sectionPositionFromPosition)
        // The full list size is passed as the total count, which the holder uses for its
        // three-submission resubmission lock.
        val dataSize = list.size
        when (getItemViewType(position)) {
            TYPE_SUBMISSION -> (viewHolder as? AssignmentSubmissionViewHolder)
                ?.setSubmission(sectionPositionFromPosition, dataSize, assignmentSubmission)
            TYPE_SEQUENCE_HEADER -> (viewHolder as? AssignmentSubmissionSequenceViewHolder)
                ?.setSubmissionSequence(sectionPositionFromPosition, dataSize)
        }
    }

    override fun setList(items: MutableList<AssignmentSubmission>?) {
        // The map is rebuilt before the base adapter receives the list, so for three items it
        // becomes 0 true, 1 false, 2 false.
        statusMap.clear()
        (items ?: emptyList())
            .filterNotNull()
            .forEachIndexed { i, _ -> statusMap.put(i, i == 0) }
        super.setList(items)
    }

    override fun isSubmissionExpand(submissionIndex: Int): Boolean = statusMap[submissionIndex] ?: false

    override fun handleSubmissionSequenceClick(submissionIndex: Int): Boolean {
        val isExpand = statusMap[submissionIndex]
        if (isExpand != null) {
            statusMap.put(submissionIndex, !isExpand)
            // Section data is rebuilt before child 0 of that section is notified, so the rebind
            // sees current sections and the holder reads the flipped flag.
            doRefactorSectionData()
            notifySectionChildChanged(submissionIndex, 0)
            return true
        }
        return false
    }

    override fun updateById(submission: AssignmentSubmission?) {
        if (submission == null) return
        // indexOf matches by the equals of AssignmentSubmission, and a submission not in the list
        // is ignored.
        val index = list.indexOf(submission)
        if (index in 0 until list.size) {
            list[index] = submission
            // Only the body row of that section is notified, and its holder rebinds with the
            // replaced submission.
            notifySectionChildChanged(index, 0)
        }
    }
}

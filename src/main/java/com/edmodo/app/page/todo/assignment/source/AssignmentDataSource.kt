/*
 * Wraps the assignment server calls in suspend functions on the IO dispatcher and builds the
 * teacher's per-class student view. fetchAssignmentGroups starts the memberships, submissions,
 * grades and notifications requests in parallel. It makes one AssignmentUser per student id,
 * shared by every group that holds that student. It then fills those shared objects with
 * submissions, grades and notifications, matched by creator or submitter id. Engagement requests
 * then run group by group to mark viewers before each group is sorted by name. fetchAllPageResult
 * merges an offset-paged endpoint into a single page.
 */
package com.edmodo.app.page.todo.assignment.source

import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.todo.assignment.data.AssignmentCombine
import com.edmodo.app.page.todo.assignment.data.AssignmentGroup
import com.edmodo.app.page.todo.assignment.data.AssignmentUser
import com.edmodo.app.page.todo.assignment.tool.Sort
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.app.page.todo.assignment.source.deleteAssignment as deleteAssignmentOnServer
import com.edmodo.app.page.todo.assignment.source.fetchFullAssignment as fetchFullAssignmentFromServer
import com.edmodo.app.page.todo.assignment.source.updateLockAfterDue as updateLockAfterDueOnServer
import com.edmodo.app.page.todo.assignment.source.updateViewable as updateViewableOnServer

/**
 * The data of the teacher's assignment screens. Each call runs its requests on the IO dispatcher.
 */
object AssignmentDataSource {
    /**
     * Page size for fetchAllPageResult; a page with fewer rows than this is taken as the last one.
     */
    private const val PAGE_LIMIT = 100

    /** Students assigned one by one, not through a class, are shown under this group's id. */
    private const val INDIVIDUAL_GROUP_ID = Long.MIN_VALUE

    suspend fun fetchFullAssignment(timelineItem: TimelineItem): TimelineItem =
        withIO { fetchFullAssignmentFromServer(timelineItem) }

    suspend fun deleteAssignment(id: Long): Boolean = withIO { deleteAssignmentOnServer(id) }

    suspend fun updateLockAfterDue(id: Long, lockAfterDue: Boolean) = withIO { updateLockAfterDueOnServer(id, lockAfterDue) }

    suspend fun updateViewable(id: Long, viewable: Boolean) = withIO { updateViewableOnServer(id, viewable) }

    /** Sends [message] to the user in a direct chat. */
    suspend fun sendMessage(userId: Long, message: String) = withIO { sendToReminder(userId, message) }

    /**
     * Requests pages of the list from offset 0 on until a page comes back short or the server's
     * total is reached, and gives them as one page.
     */
    fun <T : Parcelable> fetchAllPageResult(fetchPage: (offset: Int, limit: Int) -> PageResult<T>): PageResult<T> {
        val all = ArrayList<T>()
        // Stops on a short page, or once the total is reached; a total of zero or less counts as
        // no total, so only a short page ends the loop. With total 250, requests go to 0, 100 and
        // 200, and the third returns 50 and ends it. With total 200, the loop stops after the
        // second page without a third request.
        do {
            // The offset is the count gathered so far, so each request picks up right after the
            // previous page.
            val page = fetchPage(all.size, PAGE_LIMIT)
            val data = page.data.orEmpty()
            all.addAll(data)
        } while (data.size >= PAGE_LIMIT && (page.total <= 0 || all.size < page.total))
        // The merged page reports its own size as the total and a page count of one.
        return PageResult(all, all.size, 1)
    }

    /**
     * The classes (and one-by-one assigned students) the assignment of [timelineItem] went to,
     * each student with their submissions, grade, unread comments and whether they viewed it,
     * sorted by name.
     */
    suspend fun fetchAssignmentGroups(timelineItem: TimelineItem): AssignmentCombine = withIO {
        // A timeline item whose content is not an Assignment gives an empty group list rather than
        // an error.
        val assignment = timelineItem.content as? Assignment
            ?: return@withIO AssignmentCombine(timelineItem, emptyList())
        // Recipients on the assignment take precedence over those on the timeline item.
        val recipients = assignment.recipients ?: timelineItem.recipients
        val classes = recipients?.groups.orEmpty().filterNotNull()
        // No memberships request is made without classes; otherwise all class ids go into one
        // comma-joined request.
        val membershipsJob = asyncIO {
            if (classes.isEmpty()) emptyList()
            else fetchGroupMemberships(StringBuilder(classes.joinToString(",") { it.id.toString() })).data.orEmpty()
        }
        // These requests start at once and run alongside the memberships request; each is awaited
        // only when its data is needed.
        val submissionsJob = asyncIO { fetchSubmissions(assignment.id).data.orEmpty() }
        val gradesJob = asyncIO { fetchGrades(assignment.id).data.orEmpty() }
        val notificationsJob = asyncIO { fetchAllPageResult(assignmentNotificationPages).data.orEmpty() }

        // One instance per student, shared by all the classes they are in.
        val students = LinkedHashMap<Long, AssignmentUser>()
        // getOrPut makes a student who is in two classes, or in a class and the individual list,
        // one object, so data added once shows in every group.
        fun studentOf(user: User) = students.getOrPut(user.id) { AssignmentUser(user, assignment.dueAt) }

        val memberships = membershipsJob.await()
        // Keeps only plain members of this class, leaving out admins and memberships without a
        // user.
        val groups = classes.map { group ->
            AssignmentGroup(group, memberships
                .filter { it.group?.id == group.id && it.isGroupMember && !it.isAdmin }
                .mapNotNull { it.user }
                .map(::studentOf))
        }.toMutableList()
        // The individual group is added last, and only when there are individual recipients.
        recipients?.users.orEmpty().filterNotNull().takeIf { it.isNotEmpty() }?.let { users ->
            val individuals = Group(id = INDIVIDUAL_GROUP_ID, title = Edmodo.getStringById(R.string.students))
            groups.add(AssignmentGroup(individuals, users.map(::studentOf)))
        }

        // Newest first, so index 0 of each student's submissions is the latest; submissions from
        // ids outside the built students are dropped.
        submissionsJob.await().sortedByDescending { it.submittedAt }.forEach { submission ->
            students[submission.creator?.id]?.submissions?.add(submission)
        }
        // If two grades share a submitter, the later one in the list overwrites the earlier.
        gradesJob.await().forEach { grade -> students[grade.submitter?.id]?.grade = grade }
        // Only notifications whose target is this same assignment are kept.
        notificationsJob.await()
            .filter { (it.target as? Assignment)?.id == assignment.id }
            .forEach { students[it.creator?.id]?.notifications?.add(it) }

        // Engagement requests run one after another here, not in parallel.
        groups.forEach { group ->
            val engagements = if (group.group.id == INDIVIDUAL_GROUP_ID) {
                // The individual group has no class to ask about, so each of its students is asked
                // about separately.
                group.userSorted.flatMap { fetchUserEngagements(assignment.id, it).data.orEmpty() }
            } else {
                fetchGroupEngagements(assignment.id, group).data.orEmpty()
            }
            // isViewed is set on the shared student object, so the mark shows in every group
            // holding that student.
            engagements.forEach { students[it.user?.id]?.isViewed = true }
            group.sort(Sort.NAME_ASC)
        }
        AssignmentCombine(timelineItem, groups)
    }
}

/*
 * Supplies one detail page per timeline item to a fragment state pager, choosing the fragment
 * class from the item's content type and the current user's role. The constructor copies the
 * incoming list, so later changes to the caller's list do not change the pages. The user type is
 * read once when the adapter is built and drives the event and task branches. The assignment
 * branch instead asks Session.isParent() each time a page is created.
 */
package com.edmodo.app.page.todo

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.common.view.UnknownDetailFragment
import com.edmodo.app.page.todo.agenda.AgendaDetailFragment
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.widget.adapter.RegisteredFragmentStatePagerAdapter

class TimelineDetailPagerAdapter(
    fm: FragmentManager,
    timelineItems: List<TimelineItem>?
) : RegisteredFragmentStatePagerAdapter(fm) {

    /**
     * Private copy of the items; a null constructor argument becomes an empty list, so getCount()
     * returns 0.
     */
    private var mTimelineItems: MutableList<TimelineItem>
    /**
     * Captured at construction, so a role change after that does not affect pages built later.
     */
    private val userType = Session.getCurrentUserType()

    init {
        this.mTimelineItems = timelineItems?.let {
            ArrayList(it)
        } ?: ArrayList()
    }

    override fun getItem(position: Int): Fragment {
        // Position must lie in 0 until getCount(); the list lookup throws otherwise.
        val timelineItem = mTimelineItems.get(position)

        return when (timelineItem.contentType) {
            // Assignment
            ApiTypes.ASSIGNMENT -> {
                if (Session.isParent()) {
                    ParentsAssignmentDetailFragment.newInstance(timelineItem)
                } else {
                    StudentTimelineAssignmentDetailFragment.newInstance(timelineItem)
                }
            }

            // Event
            ApiTypes.EVENT -> {
                // Students see agenda events in the agenda detail page and all other events in the
                // plain event detail page.
                if (userType == User.TYPE_STUDENT) {
                    if (timelineItem.content is Event) {
                        val event = timelineItem.content as Event
                        if (event.isAgenda) {
                            // An agenda event without agenda info is opened with id -1.
                            val agendaId = event.agendaInfo?.id ?: -1L
                            AgendaDetailFragment.getInstance(
                                agendaId,
                                "calendar"
                            )
                        } else {
                            EventDetailFragment.newInstance(event.id, "planner_page")
                        }
                    } else {
                        UnknownDetailFragment.newInstance()
                    }
                } else if (userType == User.TYPE_PARENT) {
                    // Safe cast: for a parent, non-Event content falls back to the
                    // notification-style event page instead of throwing.
                    val event = timelineItem.content as? Event
                    if (event != null) {
                        EventDetailFragment.newInstance(event.id, "planner_page")
                    } else {
                        NotificationStudentEventDetailFragment.newInstance(timelineItem)
                    }
                } else {
                    // Any user type other than student or parent gets the notification-style event
                    // page.
                    NotificationStudentEventDetailFragment.newInstance(timelineItem)
                }
            }

            // Quiz
            ApiTypes.QUIZ -> {
                TimelineQuizDetailFragment.newInstance(timelineItem)
            }

            // Task
            ApiTypes.TASK -> {
                if (userType == User.TYPE_STUDENT) {
                    TaskDetailFragment.newInstance(timelineItem)
                } else {
                    TimelineTaskDetailFragment.newInstance(timelineItem)
                }
            }

            else -> {
                // An unrecognised content type is logged rather than thrown, and a placeholder
                // page is shown so the pager still fills every position.
                val runtimeException =
                    RuntimeException("Wrong timeline item type:" + timelineItem.contentType)
                ExceptionLogUtil.log(runtimeException)
                UnknownDetailFragment.newInstance()
            }
        }
    }

    override fun getCount(): Int {
        return mTimelineItems?.size ?: 0
    }
}

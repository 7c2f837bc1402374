/*
 * Shows an event timeline item and, for parent sessions, offers a menu action to message the
 * teacher who created it. On first creation the item comes from the newInstance arguments. After
 * recreation it comes from saved state, because onSaveInstanceState writes it back under the same
 * key. onViewCreated binds the item to a TimelineItemSharedContent. onOptionsItemSelected reads
 * the item's creator and content text to open a chat.
 */
package com.edmodo.app.page.todo

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.getFragment
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.chat.ChatUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

import kotlin.jvm.JvmStatic

/**
 * Fragment used to show the details of Event, asked by the Student.
 */
class NotificationStudentEventDetailFragment : BaseFragment() {

    private var mTimelineItem: TimelineItem? = null

    protected override fun getTitle(): CharSequence? = getString(R.string.event)

    protected override fun getLayoutId(): Int = R.layout.fragment_event_detail_from_notification

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes priority over arguments, so a recreated fragment uses the item saved
        // in onSaveInstanceState. Both sources use KEY_TIMELINE_ITEM.
        val args = savedInstanceState ?: arguments

        if (args != null) mTimelineItem = args.getParcelable(KEY_TIMELINE_ITEM)

        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val timelineItemSharedContent: TimelineItemSharedContent = TimelineItemSharedContent(view)

        // With no item, the shared content view is created but left unbound.
        if (mTimelineItem != null) {
            timelineItemSharedContent.setTimelineItem(mTimelineItem)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The parent check runs on the IO dispatcher. The teacher menu is therefore inflated only
        // after the coroutine resumes, which is after this method has already returned.
        launchUI(getFragment()) {
            var isParent: Boolean = withIO { Session.isParent() }
            if (isParent) inflater.inflate(R.menu.menu_message_teacher, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val i: Int = item.itemId
        // The message action returns true even when nothing is sent. A chat opens only if the
        // creator exists and is a teacher, and the item's content text is passed along with it.
        return if (i == R.id.actionMessageTeacher) {
            var creatorUser: User? = mTimelineItem?.creator
            if (creatorUser != null && creatorUser.isTeacher) {
                val creatorId: Long = creatorUser.id
                ChatUtil.messageTeacher(activity, creatorId, R.string.quiz_reply_message, mTimelineItem?.contentText)
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The item is written before the super call, under the same key that onCreate reads from
        // saved state.
        outState.putParcelable(KEY_TIMELINE_ITEM, mTimelineItem)
        super.onSaveInstanceState(outState)
    }

    companion object {

        private const val KEY_TIMELINE_ITEM = "timeline_item"

        /**
         * Creates a fragment with the necessary arguments.
         *
         * @param timelineItem the originating TimelineItem
         *
         * @return NotificationStudentEventDetailFragment
         */
        @JvmStatic
        fun newInstance(timelineItem: TimelineItem?): NotificationStudentEventDetailFragment {
            val fragment: NotificationStudentEventDetailFragment = NotificationStudentEventDetailFragment()
            return fragment.applyArguments {
                putParcelable(KEY_TIMELINE_ITEM, timelineItem)
            }
        }
    }
}

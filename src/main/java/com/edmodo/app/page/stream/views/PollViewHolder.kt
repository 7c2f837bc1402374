/*
 * Renders a poll message as a stream row or on the detail page. setItem first lets the base class
 * render the shared message parts, then setPoll chooses one of four PollView modes. The mode
 * follows from whether the current user may still vote and whether the row is a stream item. Body
 * text, attachments and image preview are switched off for this row type.
 */
package com.edmodo.app.page.stream.views

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.StreamLayoutPollBinding
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.RecipientList
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.stream.list.view.PollView
import com.edmodo.app.util.Check

class PollViewHolder(
    private val binding: StreamLayoutPollBinding,
    callback: MessageCallback?,
    viewStatus: Int
) : BaseMessageViewHolder(binding.root, callback, viewStatus) {
    /**
     * The lookup is nullable; if the layout has no pollView, setPoll does nothing.
     */
    private var pollView: PollView? = binding.root.findViewById(R.id.pollView)

    public override fun setItem(message: Message?) {
        super.setItem(message)
        setPoll(message)
    }

    override fun containsBodyText(): Boolean {
        return false
    }

    override fun containsAttachments(): Boolean {
        return false
    }

    override fun containsImagePreview(): Boolean {
        return false
    }

    private fun setPoll(message: Message?) {
        // A null message, or content that is not a Poll, leaves poll null, and the poll view is
        // not updated at all.
        val poll: Poll? = message?.content as? Poll
        val pollCreator: User? = message?.creator

        // If there was a poll, fill it in the view
        if (poll != null) {
            // Voting stays open only when no answer is recorded (0 and -1 both mean none), the
            // creator is known, and the creator is not the current user; for example,
            // userPollAnswerId 42 leads to a results mode.
            var enablePoll = !(poll.userPollAnswerId != 0L && poll.userPollAnswerId != -1L) && pollCreator != null && pollCreator.id != Session.getCurrentUserId()

            // If current user is a parent
            if (Session.isParent() && message?.recipients != null) {
                // For a parent, a poll whose six school and district lists are all null or empty
                // shows results even when every other vote condition holds.
                val recipients: RecipientList = message.recipients!!
                // Verify if there is a school or district, this is set if there is something associated to the poll
                enablePoll = enablePoll and (!Check.isNullOrEmpty(recipients.schools)
                    || !Check.isNullOrEmpty(recipients.publicSchools)
                    || !Check.isNullOrEmpty(recipients.parentSchools)
                    || !Check.isNullOrEmpty(recipients.districts)
                    || !Check.isNullOrEmpty(recipients.publicDistricts)
                    || !Check.isNullOrEmpty(recipients.parentDistricts))
            }

            // Poll modes: 0/1 stream active/inactive, 2/3 detail active/inactive
            if (isStreamItem()) {
                if (enablePoll) {
                    pollView?.setPoll(message, PollView.VIEW_STREAM_TAKE_POLL, mCallback)
                } else {
                    pollView?.setPoll(message, PollView.VIEW_STREAM_VIEW_RESULTS, mCallback)
                }
            } else {
                if (enablePoll) {
                    pollView?.setPoll(message, PollView.VIEW_DETAIL_VOTE, mCallback)
                } else {
                    pollView?.setPoll(message, PollView.VIEW_DETAIL_RESULTS, mCallback)
                }
            }
        }
    }
}

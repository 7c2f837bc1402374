/*
 * Binds one notification row of a list: it writes a formatted text, a relative time, an avatar or
 * icon, and, for request-type notifications, accept and decline controls. setNotification is the
 * entry point. It clears the row with reset(), fills the shared parts, then picks one per-type
 * builder from the notification type. Each builder pulls names and titles out of the
 * notification's target and creator, builds a SpannableString, bolds parts of it with makeBold,
 * and sets the avatar. mNotification keeps the last bound item so that row taps and topic-link
 * taps can report it to the optional listener. Clicks and the accept and decline buttons go
 * through NotificationViewHolderListener.
 */
package com.edmodo.app.page.notification.view

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.NotificationListItemBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.assignments.AssignmentSubmission
import com.edmodo.app.model.datastructure.grades.Grade
import com.edmodo.app.model.datastructure.notifications.Notification
import com.edmodo.app.model.datastructure.notifications.NotificationType
import com.edmodo.app.model.datastructure.profile.Connection
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.notification.fragment.NotificationsStringFormatter
import com.edmodo.app.util.Check
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.HashtagUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.getQuantityString
import com.edmodo.library.ui.adapter.getString
import com.edmodo.library.ui.util.ImageUtil
import java.util.regex.Pattern

/**
 * The listener is optional. With a null listener, row taps, button taps and hashtag taps still
 * update the views but report nothing.
 */
class NotificationViewHolder(
    override val binding: NotificationListItemBinding,
    private val mListener: NotificationViewHolderListener? = null
) :
    BaseViewHolder(binding) {
    /**
     * Set on every bind, including to null, and read only when a tap happens. Handlers created
     * earlier therefore always see the item bound most recently.
     */
    private var mNotification: Notification? = null

    /**
     * Response states passed into setNotification and read only by toggleContainerStatus.
     * STATUS_PENDING is public, so code outside this class can refer to it. A value outside 0..4
     * matches no branch and leaves both containers hidden.
     */
    companion object {
        const val STATUS_PENDING = 0
        private const val STATUS_ACCEPTED = 1
        private const val STATUS_DECLINED = 2
        private const val STATUS_BLOCKED = 3
        private const val STATUS_SENDING_REQUEST = 4
    }


    /**
     * Registered once per holder rather than per bind. It reads mNotification at tap time, so a
     * row bound to null ignores taps.
     */
    init {
        itemView.setOnClickListener {
            mNotification?.let {
                mListener?.onNotificationClick(it)
            }
        }
    }

    /**
     * Order matters here: reset clears leftovers from the previous bind, the time is set, then
     * setStatus wires the response controls, then the type builder fills the body. The background
     * level is set last. position is only stored in the button lambdas and handed back to the
     * listener.
     */
    fun setNotification(status: Int, position: Int, notification: Notification?) {
        mNotification = notification
        // Runs before the null check, so a recycled row bound to null ends up blank and not
        // showing an older notification's text or buttons.
        reset()
        if (notification == null) return

        // Show notification create time
        binding.tvCreateAt.text =
            DateUtil.getTimeSinceString(
                notification.createdAt,
                false
            )

        // Called for every type. Only request types with a Connection, Group or Message target get
        // visible controls, and the moderated types force the button row hidden.
        setStatus(status, position, notification)

        // Types not listed here fall to the empty else branch. They show only the time and the
        // seen level, and the body stays empty from reset().
        when (notification.typeEnum) {
            NotificationType.NOTE ->
                setNoteNotification(notification)
            NotificationType.ANNOUNCEMENT ->
                setAnnouncementNotification(notification)
            NotificationType.POLL ->
                setPollNotification(notification)
            NotificationType.GROUP_INVITATION ->
                setGroupInviteNotification(notification)

            NotificationType.GRADE ->
                setGradeNotification(notification)
            NotificationType.QUIZ_GRADE ->
                setQuizGradeNotification(notification)

            NotificationType.NEW_CONNECTION ->
                setNewConnectionNotification(notification)

            NotificationType.STANDALONE_GRADE ->
                setStandaloneGradeNotification(notification)

            NotificationType.GROUP_JOIN_REQUEST ->
                setGroupJoinRequestNotification(notification)
            NotificationType.GROUP_JOIN_APPROVED ->
                setGroupJoinApprovedNotification(notification)
            NotificationType.CONNECTION_REQUEST ->
                setConnectionRequestNotification(notification)

            NotificationType.TURNED_IN ->
                setAssignmentSubmittedNotification(notification)
            NotificationType.ASSIGNMENT_COMMENT ->
                setAssignmentCommentNotification(notification)
            NotificationType.ASSIGNED ->
                setAssignmentDueNotification(notification)
            NotificationType.GROUPED_TURNED_IN ->
                setAssignmentGroupSubmittedNotification(notification)

            NotificationType.REPLY ->
                setReplyNotification(notification)
            NotificationType.GROUPED_REPLY ->
                setGroupedRepliesNotification(notification)

            NotificationType.QUIZ_ASSIGNED ->
                setQuizAssignedNotification(notification)
            NotificationType.QUIZ_SUBMITTED ->
                setQuizSubmittedNotification(notification)
            NotificationType.GROUPED_QUIZ_SUBMITTED ->
                setGroupedQuizSubmittedNotification(notification)

            NotificationType.NEW_GROUP_MEMBER ->
                setNewGroupMemberNotification(notification)

            // Zoom is tested before Teams, so an event flagged as both is drawn as Zoom. A target
            // that is not an Event gives null, which falls through to the plain event builder.
            NotificationType.EVENT -> {
                val event = notification.target as? Event

                when {
                    event?.isZoom == true -> {
                        setZoomEventNotification(notification)
                    }

                    event?.isTeams == true -> {
                        setTeamsEventNotification(notification)
                    }

                    else -> {
                        setEventNotification(notification)
                    }
                }
            }

            // Moderated messages and submissions share one builder, which reads the target as a
            // Message.
            NotificationType.MODERATED_MESSAGE, NotificationType.SUBMISSION ->
                setModeratedMessageNotification(notification)

            NotificationType.MODERATED_REPLY ->
                setModeratedReplyNotification(notification)

            NotificationType.NEW_TOPIC_POST -> setTopicPost(notification)
            else -> {}
        }

        // Passes the negated seen flag, so an unseen notification gets background level 1 and a
        // seen one gets level 0.
        setItemViewSeenBackground(!notification.isSeen)
    }

    private fun setStatus(status: Int, position: Int, notification: Notification) {
        // Accept and decline are wired only for Connection, Group or Message targets whose type is
        // a request. Other rows keep the containers hidden by reset().
        when (notification.target) {
            is Connection, is Group, is Message -> {
                // The type check sits inside the target check. For example, a GROUP_INVITATION
                // whose target is a Reply gets no buttons.
                when (notification.typeEnum) {
                    NotificationType.CONNECTION_REQUEST, NotificationType.GROUP_INVITATION,
                    NotificationType.GROUP_JOIN_REQUEST -> {
                        // Each tap switches both buttons to their progress state before notifying
                        // the listener. The position passed back is the one captured at bind time.
                        binding.buttonAccept.setOnClickListener {
                            toggleResponseButtons(false)
                            mListener?.onAcceptRequestButtonClick(position)
                        }

                        binding.buttonDecline.setOnClickListener {
                            toggleResponseButtons(false)
                            mListener?.onDeclineRequestButtonClick(position)
                        }

                        // The status comes from the caller, so a row rebound after a response can
                        // show the approved, declined or blocked state without any button taps.
                        toggleContainerStatus(status)
                    }

                    else -> {
                        /* NO-OP */
                    }
                }
            }
        }

        // Runs after the request branch, so for these two types the button row ends up hidden
        // whatever happened above.
        when (notification.typeEnum) {
            NotificationType.MODERATED_REPLY, NotificationType.MODERATED_MESSAGE -> {
                binding.linearLayoutButtonContainer.visibility = View.GONE
            }

            else -> {
                /* NO-OP */
            }
        }
    }

    /**
     * The parameter is inverted for the view call: false shows the progress indicator on both
     * buttons, and true hides it.
     */
    private fun toggleResponseButtons(isEnabled: Boolean) {
        binding.buttonAccept.showProgressIndicator(!isEnabled)
        binding.buttonDecline.showProgressIndicator(!isEnabled)
    }

    /**
     * Pending and sending both show the button row: pending with normal buttons and sending with
     * progress indicators. Accepted, declined and blocked hide the buttons and show the response
     * row with an icon and text. Declined and blocked share the decline icon but use different
     * text.
     */
    private fun toggleContainerStatus(status: Int) {
        when (status) {
            STATUS_PENDING -> {
                binding.linearLayoutButtonContainer.visibility = View.VISIBLE
                toggleResponseButtons(true)
                binding.linearLayoutResponseContainer.visibility = View.GONE
            }

            STATUS_ACCEPTED -> {
                binding.linearLayoutButtonContainer.visibility = View.GONE
                toggleResponseButtons(true)

                binding.linearLayoutResponseContainer.visibility = View.VISIBLE
                binding.imageViewMessage.setImageResource(R.drawable.ic_approve_white_24dp)
                binding.textViewMessage.setText(R.string.request_approved)
            }

            STATUS_DECLINED -> {
                binding.linearLayoutButtonContainer.visibility = View.GONE
                toggleResponseButtons(true)
                binding.linearLayoutResponseContainer.visibility = View.VISIBLE
                binding.imageViewMessage.setImageResource(R.drawable.ic_decline_white_24dp)
                binding.textViewMessage.setText(R.string.request_declined)
            }

            STATUS_BLOCKED -> {
                binding.linearLayoutButtonContainer.visibility = View.GONE
                toggleResponseButtons(true)
                binding.linearLayoutResponseContainer.visibility = View.VISIBLE
                binding.imageViewMessage.setImageResource(R.drawable.ic_decline_white_24dp)
                binding.textViewMessage.setText(R.string.request_blocked)
            }

            // Same layout as pending, but with both buttons in progress. This matches what a
            // button tap sets up before the caller reports the new status.
            STATUS_SENDING_REQUEST -> {
                binding.linearLayoutButtonContainer.visibility = View.VISIBLE
                toggleResponseButtons(false)
                binding.linearLayoutResponseContainer.visibility = View.GONE
            }
        }
    }

    /**
     * A missing message body becomes an empty string, so the formatter and makeBold always get
     * content. makeBold skips empty strings, so nothing is bolded in that case.
     */
    private fun setNoteNotification(notification: Notification) {
        val creator = notification.creator
        val creatorFullName = creator?.formalName

        val content = notification.messageData?.content ?: ""

        // Get notification title
        val title = NotificationsStringFormatter.getNoteNotificationTitle(creatorFullName, content)
        // Bolds the first occurrence of the creator name and the last occurrence of the content.
        // If the content also appears inside the name, the trailing copy is still the one that
        // gets bolded.
        val formattedString = makeBold(title, creatorFullName, content)

        // Set formatted string
        binding.textviewBody.text = formattedString

        setNotificationAvatar(creator)
    }

    /**
     * Same flow as the note builder, except for the formatter call that produces the title.
     */
    private fun setAnnouncementNotification(notification: Notification) {
        val creator = notification.creator
        val creatorFullName = creator?.formalName

        val content = notification.messageData?.content ?: ""

        val title = NotificationsStringFormatter.getAnnouncementNotificationTitle(
            creatorFullName,
            content
        )
        val formattedString = makeBold(title, creatorFullName, content)

        binding.textviewBody.text = formattedString

        setNotificationAvatar(creator)
    }

    /**
     * Same flow as the note builder, using the poll title formatter.
     */
    private fun setPollNotification(notification: Notification) {
        val creator = notification.creator
        val creatorFullName = creator?.formalName

        val content = notification.messageData?.content ?: ""

        val title = NotificationsStringFormatter.getPollNotificationTitle(
            creatorFullName,
            content
        )
        val formattedString = makeBold(title, creatorFullName, content)

        binding.textviewBody.text = formattedString

        setNotificationAvatar(creator)
    }

    private fun setAssignmentDueNotification(notification: Notification) {
        // The target is unwrapped twice: a Message whose content is a TimelineItem whose content
        // is the Assignment. A failed cast at either step leaves assignmentContent null and the
        // generic title is used.
        val assignment = (notification.target as? Message)?.content as? TimelineItem
        val assignmentContent = assignment?.content as? Assignment

        val notificationCreator = notification.creator
        val notificationCreatorName = notificationCreator?.formalName

        // The fallback keeps the title and the bolded end part non-empty even when the assignment
        // cannot be read.
        val assignmentTitle = assignmentContent?.title ?: getString(R.string.assignment)

        val title = NotificationsStringFormatter.getAssignmentNotificationTitle(
            notificationCreatorName,
            assignmentTitle
        )
        val formattedString = makeBold(title, notificationCreatorName, assignmentTitle)

        // The due line is built from the assignment's dueAt even when the assignment is null. The
        // result then depends on how DateUtil handles null.
        val dueString =
            getString(
                R.string.due_date_x,
                DateUtil.getDateTimeString(assignmentContent?.dueAt)
            )

        binding.textviewBody.text = formattedString
        binding.textViewDue.text = dueString
        // Only the builders that show a due date make this view visible. reset() hides it again on
        // the next bind.
        binding.textViewDue.visibility = View.VISIBLE

        setNotificationAvatar(notificationCreator)
    }

    private fun setAssignmentSubmittedNotification(notification: Notification) {
        // Unlike the due-date builder, the turned-in notification carries the Assignment directly
        // as its target.
        val assignment = notification.target as? Assignment

        val notificationCreator = notification.creator
        val notificationCreatorName = notificationCreator?.formalName

        val assignmentTitle = assignment?.title ?: getString(R.string.assignment)

        // Reuses the grouped formatter with a count of 1, so single and grouped submissions share
        // one wording source.
        val title = NotificationsStringFormatter.getGroupedTurnedInNotificationTitle(
            1, notificationCreatorName, assignmentTitle
        )
        val formattedString = makeBold(title, notificationCreatorName, assignmentTitle)

        binding.textviewBody.text = formattedString

        setNotificationAvatar(notificationCreator)
    }

    private fun setAssignmentCommentNotification(notification: Notification) {
        val reply = notification.target as? Reply
        // The assignment is reached through the reply's timeline item. The fallback below uses the
        // word for a submission rather than for an assignment.
        val assignment = reply?.timeline?.content as? Assignment

        val notificationCreator = notification.creator
        val notificationCreatorName = notificationCreator?.formalName

        val assignmentTitle = assignment?.title ?: getString(R.string.submission)
        val commentText = reply?.text

        val title = NotificationsStringFormatter.getAssignmentCommentNotificationTitle(
            notificationCreatorName,
            assignmentTitle,
            commentText
        )
        // The comment text goes into the title, but only the creator name and the assignment title
        // are bolded.
        val formattedString = makeBold(title, notificationCreatorName, assignmentTitle)

        binding.textviewBody.text = formattedString

        setNotificationAvatar(notificationCreator)
    }

    /**
     * The resource string is wrapped in a SpannableString because makeBold adds spans to the
     * object it receives.
     */
    private fun setConnectionRequestNotification(notification: Notification) {
        val creator = notification.creator
        val creatorName = creator?.formalName

        val title =
            SpannableString(
                getString(
                    R.string.x_wants_to_connect_with_you,
                    creatorName
                )
            )
        val formattedString = makeBold(title, creatorName)

        binding.textviewBody.text = formattedString

        setNotificationAvatar(creator)
    }

    /**
     * A Grade target serves two wordings: a request to resubmit, or a received score.
     */
    private fun setGradeNotification(notification: Notification) {
        val grade = notification.target as? Grade
        // Compares with true so that a null grade or a null flag both count as a normal score
        // notification.
        val isRequestResubmission = grade?.isRequestResubmission == true
        val assignment = grade?.taskItem as? Assignment

        val notificationCreator = notification.creator
        val notificationCreatorName = notificationCreator?.formalName

        val assignmentTitle = assignment?.title ?: getString(R.string.assignment)

        // The score branch builds the score text from score and total first and then puts it into
        // the received-on sentence.
        val title =
            if (isRequestResubmission) {
                getString(
                    R.string.x_has_requested_you_resubmit_y,
                    notificationCreatorName,
                    assignmentTitle
                )
            } else {
                val gradeScore = getString(
                    R.string.score_total_grade,
                    grade?.gradeScore,
                    grade?.gradeTotal
                )

                getString(R.string.you_received_x_on_y, gradeScore, assignmentTitle)
            }
        // The same two bold targets are used for both wordings. If the creator name does not occur
        // in the chosen text, indexOf returns -1 and that pass adds no span.
        val formattedString =
            makeBold(
                SpannableString(title),
                notificationCreatorName,
                assignmentTitle
            )

        binding.textviewBody.text = formattedString

        setNotificationAvatar(notificationCreator)
    }

    /**
     * The quiz title comes from the nested quizContent, with the generic quiz word as fallback.
     * The notification creator only supplies the avatar.
     */
    private fun setQuizGradeNotification(notification: Notification) {
        val grade = notification.target as? Grade
        val quiz = grade?.taskItem as? Quiz

        val notificationCreator = notification.creator
        val quizTitle = quiz?.quizContent?.title ?: getString(R.string.quiz)

        val gradeString =
            getString(
                R.string.score_total_grade,
                grade?.gradeScore,
                grade?.gradeTotal
            )

        val title = getString(R.string.you_received_x_on_y, gradeString, quizTitle)
        // Only the quiz title is bolded, because the sentence built here does not include any
        // person's name.
        val formattedString =
            makeBold(
                SpannableString(title),
                quizTitle
            )

        binding.textviewBody.text = formattedString

        setNotificationAvatar(notificationCreator)
    }

    /**
     * Both the requester's name and the group name are bolded. A null group name just skips its
     * bold pass.
     */
    private fun setGroupJoinRequestNotification(notification: Notification) {
        val group = notification.target as? Group

        val notificationCreator = notification.creator
        val creatorName = notificationCreator?.formalName
        val groupName = group?.name

        val title =
            SpannableString(
                getString(
                    R.string.x_requested_to_join_y,
                    creatorName,
                    groupName
                )
            )
        val formattedString = makeBold(title, creatorName, groupName)

        binding.textviewBody.text = formattedString

        setNotificationAvatar(notificationCreator)
    }

    /**
     * Only the approver's name is bolded. The group itself is not read from the target.
     */
    private fun setGroupJoinApprovedNotification(notification: Notification) {
        val notificationCreator = notification.creator
        val creatorName = notificationCreator?.formalName

        val title = SpannableString(getString(R.string.x_approved_group_join, creatorName))
        val formattedString = makeBold(title, creatorName)

        binding.textviewBody.text = formattedString

        setNotificationAvatar(notificationCreator)
    }

    private fun setNewConnectionNotification(notification: Notification) {
        val connection = notification.target as? Connection
        // The connected person is taken as user1 of the Connection. That user supplies both the
        // bolded name and the avatar, not the notification creator.
        val connectedUser = connection?.user1
        val connectedUserName = connectedUser?.formalName

        val title =
            SpannableString(
                getString(
                    R.string.accepted_your_request_to_connect,
                    connectedUserName
                )
            )
        val formattedString = makeBold(title, connectedUserName)

        binding.textviewBody.text = formattedString

        setNotificationAvatar(connectedUser)
    }

    /**
     * Name and avatar come from the reply's own creator rather than notification.creator. The
     * grouped formatter is called with a count of 1.
     */
    private fun setReplyNotification(notification: Notification) {
        val reply = notification.target as? Reply
        val replyCreator = reply?.creator

        val replyCreatorName = replyCreator?.formalName

        val title = NotificationsStringFormatter.getGroupedReplyNotificationTitle(
            replyCreatorName, 1, reply?.text
        )
        val formattedString = makeBold(title, replyCreatorName)

        binding.textviewBody.text = formattedString

        setNotificationAvatar(replyCreator)
    }

    private fun setGroupedRepliesNotification(notification: Notification) {
        // Nulls are dropped only for counting. The latest reply below is read from the unfiltered
        // list.
        val replies = notification.lastGroupedTargets?.filterNotNull()
        val creatorIds = HashSet<Long>()

        val repliesIterator = replies?.iterator()

        // Counts distinct creator ids across Reply entries. Non-Reply entries, missing creators
        // and null ids add nothing.
        while (repliesIterator?.hasNext() == true) {
            val reply = repliesIterator.next()

            if (reply is Reply) {
                reply.creator?.let { creator ->
                    creator.id?.let { creatorId ->
                        creatorIds.add(creatorId)
                    }
                }
            }
        }

        // Example: replies by creators 5, 5 and 9 give the set {5, 9}, so creatorsCount is 2, not
        // 3.
        val creatorsCount = creatorIds.size

        // Index 0 is taken as the latest reply. An empty list, or a null or non-Reply first entry,
        // leaves the name, text and avatar null.
        val latestReply = notification.lastGroupedTargets?.getOrNull(0) as? Reply
        val latestReplyCreator = latestReply?.creator
        val latestReplyCreatorName = latestReplyCreator?.formalName
        val replyText = latestReply?.text
        val parentMessage = notification.target as? Message
        val parentMessageContentType = parentMessage?.contentType

        // An announcement parent gets the announcement reply title
        val title = if (
            parentMessageContentType == ApiTypes.ANNOUNCEMENT
        ) {
            NotificationsStringFormatter.getGroupedReplyAnnouncementNotificationTitle(
                latestReplyCreatorName, creatorsCount, replyText
            )
        } else {
            NotificationsStringFormatter.getGroupedReplyNotificationTitle(
                latestReplyCreatorName, creatorsCount, replyText
            )
        }

        // Only the latest replier's name is bolded. The default avatar is used when that reply is
        // missing.
        val formattedText = makeBold(title, latestReplyCreatorName)

        binding.textviewBody.text = formattedText

        setNotificationAvatar(latestReplyCreator)
    }

    /**
     * The grade's title comes from its standaloneGrade, not from an assignment or quiz. If it is
     * null, only the score text is left to show, with nothing bolded.
     */
    private fun setStandaloneGradeNotification(notification: Notification) {
        val grade = notification.target as? Grade
        val notificationCreator = notification.creator
        val standaloneGrade = grade?.standaloneGrade
        val gradeName = standaloneGrade?.title

        val gradeString =
            getString(
                R.string.score_total_grade,
                grade?.gradeScore,
                grade?.gradeTotal
            )

        val title = SpannableString(getString(R.string.you_received_x_on_y, gradeString, gradeName))
        val formattedText = makeBold(title, gradeName)

        binding.textviewBody.text = formattedText

        setNotificationAvatar(notificationCreator)
    }

    /**
     * The inviter's name and the group name are both bolded. The avatar is the inviter's.
     */
    private fun setGroupInviteNotification(notification: Notification) {
        val group = notification.target as? Group
        val notificationCreator = notification.creator
        val notificationCreatorName = notificationCreator?.formalName
        val groupName = group?.name

        val title = SpannableString(getString(R.string.x_invited_you_to_join_y, notificationCreatorName, groupName))
        val formattedString = makeBold(title, notificationCreatorName, groupName)

        binding.textviewBody.text = formattedString

        setNotificationAvatar(notificationCreator)
    }

    /**
     * The assignment is unwrapped from Message and then TimelineItem, as in the due-date builder.
     */
    private fun setAssignmentGroupSubmittedNotification(notification: Notification) {
        val assignment = (notification.target as? Message)?.content as? TimelineItem
        val assignmentContent = assignment?.content as? Assignment

        // The submitter count is the raw list size, counting nulls and repeats. A null list counts
        // as 0. For example, three entries give 3.
        val groupSubmitters = notification.lastGroupedTargets?.size ?: 0

        // The first grouped target is treated as the latest submission. It supplies the bolded
        // name and the avatar.
        val latestTurnedInSubmission = notification.lastGroupedTargets?.getOrNull(0)
            as? AssignmentSubmission

        val latestSubmitter = latestTurnedInSubmission?.creator

        val latestSubmitterName = latestSubmitter?.formalName

        val assignmentTitle =
            assignmentContent?.title ?: getString(R.string.assignment)

        val title = NotificationsStringFormatter.getGroupedTurnedInNotificationTitle(
            groupSubmitters,
            latestSubmitterName,
            assignmentTitle
        )
        val formattedString =
            makeBold(
                title,
                latestSubmitterName,
                assignmentTitle
            )

        binding.textviewBody.text = formattedString

        setNotificationAvatar(latestSubmitter)
    }

    /**
     * The quiz is unwrapped through Message and then TimelineItem. Its title lives one level
     * further down, in quizContent.
     */
    private fun setQuizAssignedNotification(notification: Notification) {
        val quiz = (notification.target as? Message)?.content as? TimelineItem
        val quizContent = quiz?.content as? Quiz

        // The bolded name is the quiz author, while the avatar below uses the notification
        // creator, so the two can be different people.
        val quizAuthor = quizContent?.creator
        val quizAuthorName = quizAuthor?.formalName

        val notificationCreator = notification.creator

        val quizName = quizContent?.quizContent?.title

        val title = NotificationsStringFormatter.getQuizNotificationTitle(
            quizAuthorName,
            quizName
        )
        val formattedString = makeBold(title, quizAuthorName, quizName)

        // The due line uses the quiz's dueAt and is shown the same way as for assignments.
        val dueString = getString(R.string.due_date_x, DateUtil.getDateTimeString(quizContent?.dueAt))

        binding.textviewBody.text = formattedString
        binding.textViewDue.text = dueString
        binding.textViewDue.visibility = View.VISIBLE

        setNotificationAvatar(notificationCreator)
    }

    /**
     * The target is the Quiz itself here. The author is bolded and the grouped formatter is called
     * with a count of 1.
     */
    private fun setQuizSubmittedNotification(notification: Notification) {
        val quiz = notification.target as? Quiz

        val quizAuthor = quiz?.creator
        val quizAuthorName = quizAuthor?.formalName

        val notificationCreator = notification.creator

        val quizName = quiz?.quizContent?.title

        val title = NotificationsStringFormatter.getGroupedQuizSubmittedNotificationTitle(
            quizAuthorName, 1, quizName
        )
        val formattedString =
            makeBold(title, quizAuthorName, quizName)

        binding.textviewBody.text = formattedString

        setNotificationAvatar(notificationCreator)
    }

    private fun setGroupedQuizSubmittedNotification(notification: Notification) {
        val quiz = (notification.target as? Message)?.content as? TimelineItem
        val quizContent = quiz?.content as? Quiz

        // The count comes from the notification's own counter, unlike the turned-in builder, which
        // counts list entries.
        val numSubmittedQuizzes = notification.numGroupedCount

        val notificationCreator = notification.creator
        val notificationCreatorName = notificationCreator?.formalName

        val quizName = quizContent?.quizContent?.title

        val title = NotificationsStringFormatter.getGroupedQuizSubmittedNotificationTitle(
            notificationCreatorName, numSubmittedQuizzes, quizName
        )
        val formattedString = makeBold(title, notificationCreatorName, quizName)

        binding.textviewBody.text = formattedString

        setNotificationAvatar(notificationCreator)
    }

    /**
     * The new member's name and the group name are bolded. The avatar is the notification
     * creator's.
     */
    private fun setNewGroupMemberNotification(notification: Notification) {
        val group = notification.target as? Group

        val notificationCreator = notification.creator
        val notificationCreatorName = notificationCreator?.formalName

        val groupName = group?.name
        val title = NotificationsStringFormatter.getNewGroupMemberNotificationTitle(
            notificationCreatorName,
            groupName
        )
        val formattedString = makeBold(title, notificationCreatorName, groupName)

        binding.textviewBody.text = formattedString

        setNotificationAvatar(notificationCreator)
    }

    /**
     * A plain event has two layouts: a reminder that uses the event title, or an invitation that
     * uses the description as its title.
     */
    private fun setEventNotification(notification: Notification) {
        val event = notification.target as? Event
        val eventCreator = event?.creator
        val eventCreatorName = eventCreator?.name
        // In the non-reminder branch this description is both passed to the formatter and bolded.
        val eventTitle = event?.description
        val eventStartTime = event?.startsAt
        val eventEndTime = event?.endsAt

        val title =
            if (event?.reminderSent == true) {
                // Null title or name become empty strings for the formatter. makeBold then skips
                // an empty name, so no span is added for it.
                val reminderTitle = NotificationsStringFormatter.getReminderEventNotificationTitle(
                    event.title ?: "",
                    eventCreatorName ?: "",
                    event.startsAt
                )

                // The reminder label is bolded by matching the localized word followed by a colon.
                // If the formatter's text does not contain that exact sequence, no span is added.
                val boldedTitle =
                    makeBold(reminderTitle, "${Edmodo.getStringById(R.string.reminder)}:")

                // makeBold adds its spans to the same SpannableString and returns it, so the label
                // bold and the name bold both end up on one object.
                makeBold(boldedTitle, eventCreatorName)
            } else {
                val eventNotificationTitle =
                    NotificationsStringFormatter.getEventNotificationTitle(
                        eventTitle,
                        eventStartTime,
                        eventEndTime
                    )

                makeBold(eventNotificationTitle, eventTitle)
            }

        binding.textviewBody.text = title

        setNotificationAvatar(eventCreator)
    }

    /**
     * Same reminder and invitation split as plain events, but the title formatters are the Zoom
     * ones and the avatar is a fixed Zoom icon.
     */
    private fun setZoomEventNotification(notification: Notification) {
        val event = notification.target as? Event
        val eventCreator = event?.creator
        val eventCreatorName = eventCreator?.name

        val title =
            if (event?.reminderSent == true) {
                val reminderTitle = NotificationsStringFormatter.getReminderZoomEventNotificationTitle(
                    event.title,
                    eventCreatorName,
                    event.startsAt
                )

                val boldedTitle =
                    makeBold(reminderTitle, "${Edmodo.getStringById(R.string.reminder)}:")

                makeBold(boldedTitle, eventCreatorName)
            } else {
                val eventNotificationTitle =
                    NotificationsStringFormatter.getZoomEventNotificationTitle(
                        event?.title,
                        eventCreatorName
                    )

                // In the invitation branch, the localized Zoom invitation phrase is bolded first
                // and then the creator name, both on the same span string.
                val boldedRawTitle =
                    makeBold(eventNotificationTitle, Edmodo.getStringById(R.string.zoom_invitation))

                val boldedTitle = makeBold(
                    boldedRawTitle,
                    eventCreatorName
                )

                boldedTitle
            }

        binding.textviewBody.text = title
        // A fixed icon replaces the user avatar, so setNotificationAvatar is not called for this
        // type.
        binding.profilePic.root.setImageResource(R.drawable.ic_svg_zoom_40)
    }

    /**
     * Mirrors the Zoom builder, with Teams formatters, the Teams invitation phrase and a Teams
     * image.
     */
    private fun setTeamsEventNotification(notification: Notification) {
        val event = notification.target as? Event
        val eventCreator = event?.creator
        val eventCreatorName = eventCreator?.name

        val title =
            if (event?.reminderSent == true) {
                val reminderTitle = NotificationsStringFormatter.getReminderTeamsEventNotificationTitle(
                    event.title,
                    eventCreatorName,
                    event.startsAt
                )

                val boldedTitle =
                    makeBold(reminderTitle, "${Edmodo.getStringById(R.string.reminder)}:")

                makeBold(boldedTitle, eventCreatorName)
            } else {
                val eventNotificationTitle =
                    NotificationsStringFormatter.getTeamsEventNotificationTitle(
                        event?.title,
                        eventCreatorName
                    )

                val boldedRawTitle =
                    makeBold(eventNotificationTitle, Edmodo.getStringById(R.string.teams_invitation))

                val boldedTitle = makeBold(
                    boldedRawTitle,
                    eventCreatorName
                )

                boldedTitle
            }

        binding.textviewBody.text = title
        binding.profilePic.root.setImageResource(R.drawable.teams_mask)
    }

    /**
     * A message with null text yields a null title, and the body is then set to null, which a
     * TextView shows as empty.
     */
    private fun setModeratedMessageNotification(notification: Notification) {
        val messageTarget = notification.target as? Message
        val messageText = messageTarget?.contentText
        val messageCreator = notification.creator

        val title = if (messageText != null) {
            SpannableString(
                getString(R.string.moderated_message_x, messageText)
            )
        } else {
            null
        }

        val formattedString =
            title?.let {
                // The message text is bolded as the first-occurrence part, using the forward
                // search.
                makeBold(it, messageText)
            }

        binding.textviewBody.text = formattedString

        setNotificationAvatar(messageCreator)
    }

    /**
     * Same shape as the moderated message builder, but the text comes from a Reply target.
     */
    private fun setModeratedReplyNotification(notification: Notification) {
        val replyTarget = notification.target as? Reply
        val replyText = replyTarget?.text
        val replyCreator = notification.creator

        val title = if (replyText != null) {
            SpannableString(
                getString(R.string.moderated_message_x, replyText)
            )
        } else {
            null
        }

        val formattedString =
            title?.let {
                // Passing null as the first bold part skips that pass, so the reply text is
                // matched with lastIndexOf instead of indexOf.
                makeBold(it, null, replyText)
            }

        binding.textviewBody.text = formattedString

        setNotificationAvatar(replyCreator)
    }

    /**
     * Builds a sentence about new topic posts, makes the whole text open the notification, and
     * makes hashtags separately tappable.
     */
    private fun setTopicPost(notification: Notification) {
        // A null entry maps to null, and that null is still passed into the
        // formatted string.
        val postHashtags = notification.topics?.map { it?.hashtagName }
        // The count is used twice: once to choose the plural form and once as its format argument.
        val postTotal = notification.newTopicPostNumber
        val postString = StringBuilder(
            getQuantityString(
                R.plurals.there_is_x_new_post_in,
                postTotal,
                postTotal
            )
        )

        // A null or empty topic list leaves just the count sentence. One topic is appended as it
        // is, and two use the two-topic format.
        when (postHashtags?.size) {
            null, 0 -> { }
            1 -> postString.append(postHashtags[0])
            2 -> postString.append(
                getString(
                    R.string.notification_two_topics,
                    postHashtags[0],
                    postHashtags[1]
                )
            )
            else -> {
                // Three or more topics: the first two are named through one format, and a plural
                // phrase for the rest is appended after them.
                postString.append(
                    getString(
                        R.string.notification_exceed_three_topics,
                        postHashtags?.get(0),
                        postHashtags?.get(1)
                    )
                )
                // Counts topics beyond the two named ones. For example, 4 hashtags give another =
                // 2, and 3 give 1.
                val another = (postHashtags?.size ?: 2) - 2
                postString.append(
                    getQuantityString(
                        R.plurals.notification_topic_other,
                        another,
                        another
                    )
                )
            }
        }
        // The pattern ".+" matches each run of characters up to a line break, so for one-line text
        // the whole body acts as a link. Tapping it reports mNotification the same way as a row
        // tap.
        val notificationUrlRule = LinkifiedRule(
            Pattern.compile(".+"),
            0,
            false, object : LinkifiedRule.OnTextClickClickListener {
            override fun onTextClick(v: View?, text: String?) {
                mNotification?.let {
                    mListener?.onNotificationClick(it)
                }
            }
        })

        // Matches use the app's hashtag pattern and color, and the matched text is handed to
        // onHashtagClicked.
        val hashtagUrlRule = LinkifiedRule(
            HashtagUtil.hashtagPattern,
            R.color.hashtag_color,
            false, object : LinkifiedRule.OnTextClickClickListener {
            override fun onTextClick(v: View?, hashtag: String?) {
                mListener?.onHashtagClicked(hashtag)
            }
        }
        )

        val formattedString =
            LinkUtil.linkifyString(
                postString,
                notificationUrlRule, hashtagUrlRule
            )

        binding.textviewBody.text = formattedString
        // Clickable spans only get touches when LinkMovementMethod is set. reset() clears it, so
        // other row types bound later do not keep it.
        binding.textviewBody.movementMethod = LinkMovementMethod.getInstance()

        // Topic rows load a fixed topic image through ImageUtil in place of a user avatar.
        ImageUtil.loadCornerImage(binding.profilePic.root.context, R.drawable.ic_notification_topic, binding.profilePic.root)
    }

    /**
     * A null user or an empty large-avatar URL shows the default avatar resource. Otherwise the
     * URL is loaded into the view.
     */
    private fun setNotificationAvatar(user: User?) {
        if (user == null || Check.isNullOrEmpty(user.largeAvatar)) {
            binding.profilePic.root.setImageResource(R.drawable.edm_avatar_default_48)
        } else {
            // Clears any image left over from an earlier binding before the new avatar is loaded
            // into the same view.
            binding.profilePic.root.setImageResource(0)
            ImageUtil.loadUserAvatarImage(binding.profilePic.root.context, user.largeAvatar, binding.profilePic.root)
        }
    }

    /**
     * Clears the text, the due line, the link handling and both response containers. The avatar
     * view and the button click listeners are not touched here.
     */
    private fun reset() {
        binding.tvCreateAt.text = ""
        binding.textviewBody.text = ""
        binding.textViewDue.visibility = View.GONE
        binding.textviewBody.movementMethod = null
        binding.linearLayoutButtonContainer.visibility = View.GONE
        binding.linearLayoutResponseContainer.visibility = View.GONE
    }

    private fun setItemViewSeenBackground(seen: Boolean) {
        // The level is applied only if the item view has a background, thanks to the safe call.
        // What each level looks like depends on that drawable.
        val seenLevel = if (seen) 1 else 0
        itemView.background?.level = seenLevel
    }

    /**
     * Bolds the first occurrence of boldStart and the last occurrence of boldEnd in the same
     * object, then returns it. For "Kim: hi Kim", name "Kim" and content "Kim" give bold spans
     * 0..3 and 8..11.
     */
    private fun makeBold(text: SpannableString, boldStart: String?, boldEnd: String? = null):
        SpannableString {
        makeBold(text, boldStart, false)
        makeBold(text, boldEnd, true)

        return text
    }

    /**
     * Does nothing when the text is empty, the part is null or empty, or the part is not found.
     */
    private fun makeBold(text: SpannableString, bold: String?, isReverse: Boolean) {
        if (text.isEmpty() || bold.isNullOrEmpty()) {
            return
        }

        // isReverse chooses lastIndexOf, which lets trailing content be found even when the same
        // words occur earlier in the text.
        val boldStart = text.toString().let { charSquence ->
            if (isReverse) {
                charSquence.lastIndexOf(bold)
            } else {
                charSquence.indexOf(bold)
            }
        }
        if (boldStart < 0) {
            return
        }

        // The end is exclusive. For example, a match at 5 of a 4-character part covers characters
        // 5..8.
        val boldEnd = boldStart + bold.length
        val bss = StyleSpan(Typeface.BOLD)
        // INCLUSIVE_EXCLUSIVE means text inserted at the span's start would be bolded, while text
        // inserted at its end would not.
        text.setSpan(
            bss,
            boldStart,
            boldEnd,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Callbacks the host gives this holder. The accept and decline methods receive the adapter
     * position that was captured when the row was bound.
     */
    interface NotificationViewHolderListener {
        fun onNotificationClick(notification: Notification)
        fun onAcceptRequestButtonClick(position: Int)
        fun onDeclineRequestButtonClick(position: Int)
        fun onBlockRequestButtonClick(position: Int)
        fun onHashtagClicked(hashtag: String?)
    }
}

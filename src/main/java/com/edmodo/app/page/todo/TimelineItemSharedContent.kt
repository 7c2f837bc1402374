/*
 * Fills the header of a timeline item (title, sender avatar and name, recipients, start and due
 * dates, description) using views looked up once in the given root view. setTimelineItem branches
 * on the content's runtime type (Event, Quiz or Assignment), sets the type-specific fields and
 * picks a creator and a recipient list. It then always ends with the shared avatar, sender and
 * recipient setters. setIfShowInstruction must be called before setTimelineItem to affect an
 * assignment, because the flag is only read while binding. Any other content, or null, only resets
 * avatar, sender and recipients, and leaves title, dates and description as they were.
 */
package com.edmodo.app.page.todo

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.app.model.datastructure.recipients.RecipientList
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.stream.views.MessageHeaderViewHolder
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.setupMarkwon
import com.edmodo.app.widget.tint.TintableImageView
import com.edmodo.library.ui.util.ImageUtil

class TimelineItemSharedContent(view: View) {
    private val mTitleTextView: TextView = view.findViewById(R.id.title)
    private val mProfilePicImageView: ImageView = view.findViewById(R.id.profilePic)
    private val mSenderTextView: TextView = view.findViewById(R.id.sender)
    private val mRecipientTextView: TextView = view.findViewById(R.id.recipient)
    private val mStartTextView: TextView = view.findViewById(R.id.start)
    private val mDueTextView: TextView = view.findViewById(R.id.due)
    private val mDescriptionDivider: View = view.findViewById(R.id.descriptionDivider)
    /**
     * Declared nullable, so a root view without this id is handled through safe calls. The divider
     * and arrow are declared non-null.
     */
    private val mDescriptionTextView: TextView? = view.findViewById(R.id.textViewDescription)
    private val mArrow = view.findViewById<TintableImageView>(R.id.imageViewArrow)
    private val mDescriptionContainer = view.findViewById<LinearLayout>(R.id.descriptionContainer)

    /**
     * Defaults to inline instructions. When false, assignments show a link to the instruction
     * detail screen instead.
     */
    private var mIfShowInstruction = true

    fun setTimelineItem(timelineItem: TimelineItem?) {
        var isQuizOrAssignment: Boolean
        var user: User? = null
        var recipients: RecipientList? = null
        when (val content = timelineItem?.content) {
            is Event -> {
                val event = timelineItem.content as? Event
                isQuizOrAssignment = false
                // Events have no title row. The start line is shown, and the due line is reused
                // for the end time.
                mTitleTextView.visibility = View.GONE
                mStartTextView.visibility = View.VISIBLE
                mStartTextView.text = Edmodo.getStringById(
                    R.string.todo_timeline_item_start_date,
                    DateUtil.getLocaleDateTimeString(event?.startsAt)
                )
                mDueTextView.text = Edmodo.getStringById(
                    R.string.todo_timeline_item_end_date,
                    DateUtil.getLocaleDateTimeString(event?.endsAt)
                )
                setDescription(event?.description)
                user = event?.creator
                recipients = timelineItem?.recipients
            }
            is Quiz -> {
                val quiz = timelineItem.content as? Quiz
                isQuizOrAssignment = true
                mTitleTextView.visibility = View.VISIBLE
                val quizContent: QuizContent? = quiz?.quizContent
                // A quiz without content shows an empty title and hides the description. An empty
                // description also hides the divider and the text rather than rendering nothing.
                if (quizContent != null) {
                    mTitleTextView.text = quizContent.title
                    if (!quizContent.description.isNullOrEmpty()) {
                        setDescription(quizContent.description)
                    } else {
                        mDescriptionDivider.visibility = View.GONE
                        mDescriptionTextView?.visibility = View.GONE
                    }
                } else {
                    mTitleTextView.text = ""
                    mDescriptionDivider.visibility = View.GONE
                    mDescriptionTextView?.visibility = View.GONE
                }
                mStartTextView.visibility = View.GONE
                mDueTextView.text = Edmodo.getStringById(
                    R.string.todo_timeline_item_due_date,
                    DateUtil.getLocaleDateTimeString(quiz?.dueAt)
                )
                user = quiz?.creator
                // Recipients come from the timeline item first. Only when it has none does the
                // quiz's own list apply.
                if (timelineItem?.recipients == null) {
                    quiz?.let {
                        recipients = it.recipients
                    }
                } else {
                    recipients = timelineItem.recipients
                }
            }
            is Assignment -> {
                val assignment = timelineItem.content as? Assignment
                isQuizOrAssignment = true
                mTitleTextView.visibility = View.VISIBLE
                mTitleTextView.text = assignment?.title
                mStartTextView.visibility = View.GONE
                mDueTextView.text = Edmodo.getStringById(
                    R.string.todo_timeline_item_due_date,
                    DateUtil.getLocaleDateTimeString(assignment?.dueAt)
                )
                // Link mode: the description view shows the view-instructions label with an arrow,
                // and both the container and the text open InstructionDetailActivity for this item
                // with true. Text selection is switched off here and back on in the inline branch.
                if (!mIfShowInstruction) {
                    mDescriptionTextView?.setText(R.string.view_instructions)
                    mArrow.visibility = View.VISIBLE
                    mDescriptionContainer.setOnClickListener {
                        ActivityUtil.startActivity(
                            it.context,
                            InstructionDetailActivity.createIntent(timelineItem, true)
                        )
                    }
                    mDescriptionTextView?.setTextIsSelectable(false)
                    mDescriptionTextView?.setOnClickListener(View.OnClickListener { view: View ->
                        ActivityUtil.startActivity(
                            view.context,
                            InstructionDetailActivity.createIntent(
                                timelineItem,
                                true
                            )
                        )
                    })
                } else {
                    mDescriptionTextView?.setTextIsSelectable(true)
                    setDescription(assignment?.description)
                }
                user = assignment?.creator
                recipients = timelineItem?.recipients
            }
            else -> {
                // A null user and null recipients make the setters below show an empty sender, an
                // empty recipient line and an empty avatar URL.
                isQuizOrAssignment = false
                user = null
                recipients = null
            }
        }
        setAvatar(user)
        setSender(user)
        setRecipients(isQuizOrAssignment, recipients)
    }

    fun setIfShowInstruction(ifShowInstruction: Boolean) {
        mIfShowInstruction = ifShowInstruction
    }

    private fun setAvatar(user: User?) {
        val profilePicUrl = if (user != null) {
            // xhdpi and denser displays load the large avatar, others the small one. A null user
            // passes an empty URL with the default profile picture resource to ImageUtil.
            if (DeviceUtil.isDisplayXhdpiOrGreater()) user.largeAvatar else user.smallAvatar
        } else {
            ""
        }
        ImageUtil.loadImage(
            mProfilePicImageView.context,
            profilePicUrl,
            R.drawable.default_profile_pic,
            ImageView.ScaleType.FIT_CENTER,
            mProfilePicImageView
        )
    }

    private fun setSender(user: User?) {
        val senderText: String? = if (user != null) {
            val currentUserId = Session.getCurrentUserId()
            // A creator whose id matches the current session user is shown as the localized "me"
            // string, otherwise by formal name.
            val isMine = user.id == currentUserId
            if (isMine) Edmodo.getStringById(R.string.me) else user.formalName
        } else {
            ""
        }
        mSenderTextView.text = senderText
    }

    private fun setRecipients(isQuizOrAssignment: Boolean, recipients: RecipientList?) {
        // For quizzes and assignments, a student always sees the "you" string, while other roles
        // get names built by MessageHeaderViewHolder. Events print the recipient list's toString,
        // or nothing when it is null.
        if (isQuizOrAssignment) {
            if (Session.isStudent()) {
                mRecipientTextView.setText(R.string.you)
            } else {
                val context = mRecipientTextView.context
                val displayText =
                    MessageHeaderViewHolder.getTimelineMessageShowingRecipientNames(context, recipients)
                mRecipientTextView.text = displayText
            }
        } else {
            mRecipientTextView.text = recipients?.toString()
        }
    }

    private fun setDescription(description: String?) {
        // Does nothing when the description view is absent. Otherwise both the divider and the
        // text are made visible before the text is passed to setupMarkwon, so an earlier hide from
        // the quiz branch is undone.
        mDescriptionTextView?.let {
            mDescriptionDivider.visibility = View.VISIBLE
            it.visibility = View.VISIBLE
            it.setupMarkwon(description)
        }
    }

}

/*
 * Binds one Message to a footer row and decides, for each button (like, comment, share, add to
 * plan, message teacher), whether it is shown and what its click does through the MessageCallback.
 * setFooter stores the message and then runs each update step. Each step reads the stored message,
 * the session user type and the constructor flags. The type constant chooses the background and
 * divider styling. After ReactUtil reports a change, the like button redraws itself, but only
 * while the holder still shows the same message, since RecyclerView rebinds holders to other
 * items.
 */
package com.edmodo.app.page.stream.views

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Reactable
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.EmailVerificationUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ReactUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setBackgroundColorResource
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.withIO

/**
 * Setup message footer with provided message.
 * <p> Responsible for showing/hiding all buttons of a message footer.
 */
open class MessageFooterViewHolder : RecyclerView.ViewHolder, IMessageFooter {
    /**
     * The TYPE constants are the values the type constructor argument expects; updateBackground
     * only logs any other value.
     */
    companion object {
        const val TYPE_STREAM = 0
        const val TYPE_MESSAGE_DETAIL = 1
        const val TYPE_PHOTO_DETAIL = 2
        val LAYOUT_ID: Int = R.layout.lib_message_footer
    }

    /**
     * Fixed at construction; it picks the background styling and limits the liked-post text to the
     * message detail screen.
     */
    private val mType: Int
    /**
     * Every click path calls this with a safe call, so without a callback the clicks do nothing.
     */
    private val mCallback: MessageCallback?

    private val mRootView: View
    private val mLinearLayoutButtons: ViewGroup
    // "like" buttons
    /**
     * container of like button
     */
    private val mLikeButtonContainer: RelativeLayout
    private val mTvMessageTeacher: TextView
    protected val mLikedPostTextView: TextView
    private val mLikeButton: LikeButton

    // "comment" buttons
    /**
     * container of comment button
     */
    private val mCommentButtonContainer: RelativeLayout
    private val mCommentButton: CommentButton

    // "share" buttons
    /**
     * Container of share button
     */
    private val mShareButtonContainer: RelativeLayout

    // "add to plan" buttons
    protected val mAddToPlanContainer: RelativeLayout
    private val mAddToPlanButton: AddToPlanButton

    // divider
    private val mBottomDividerView: View

    // button flags
    protected var mShowLikeButton: Boolean = true
    protected var mShowCommentButton: Boolean = true
    /** Control whether show footer menu */
    private var mShowFooterMenu: Boolean = true

    /**
     * Set by setFooter and read by all update methods; listeners that read it at click time see
     * whichever message is bound then, not the one bound when they were attached.
     */
    private var mMessage: Message? = null

    /**
     * Constructor: general footer.
     * To encapsulate common features of message footer.
     */
    constructor(view: View, type: Int, callback: MessageCallback? = null) : super(view) {
        mType = type
        mCallback = callback

        // Each id is looked up once here and must be present in the inflated footer layout.
        mRootView = view.findViewById(R.id.footerRootView)
        mLinearLayoutButtons = view.findViewById(R.id.linearLayoutButtons)
        mLikeButtonContainer = view.findViewById(R.id.relativeLayoutButtonLike)
        mTvMessageTeacher = view.findViewById(R.id.tvMessageTeacher)
        mLikedPostTextView = view.findViewById(R.id.textViewLikedPost)
        mLikeButton = view.findViewById(R.id.buttonLike)
        mCommentButtonContainer = view.findViewById(R.id.relativeLayoutButtonComment)
        mCommentButton = view.findViewById(R.id.buttonComment)
        mShareButtonContainer = view.findViewById(R.id.relativeLayoutButtonShare)
        mAddToPlanContainer = view.findViewById(R.id.relativeLayoutButtonAddToPlan)
        mAddToPlanButton = view.findViewById(R.id.buttonAddToPlan)
        mBottomDividerView = view.findViewById(R.id.grayDividerView)

        // Reads mMessage at click time, so it reports the currently bound message, or null before
        // the first setFooter.
        mLikedPostTextView.setOnClickListener { mCallback?.onLikeCountTextClick(mMessage) }
    }


    /**
     * @param showLikeButton whether the like button is shown
     * @param showCommentButton whether the comment button is shown
     */
    constructor(view: View, type: Int, callback: MessageCallback? = null, showLikeButton: Boolean = true,
                showCommentButton: Boolean = true, showFooterMenu: Boolean = true) : this(view, type, callback) {
        // Hiding here only sets the starting state, because each setFooter recomputes visibility.
        // For parent users isShowLikeButton and isShowCommentButton ignore these flags, so a
        // parent can still see a button that was turned off here.
        mShowLikeButton = showLikeButton
        if (!showLikeButton) {
            mLikeButtonContainer.visibility = View.GONE
        }

        mShowCommentButton = showCommentButton
        if (!showCommentButton) {
            mCommentButtonContainer.visibility = View.GONE
        }

        // Besides hiding the button row in setFooter, this flag also turns off the message-teacher
        // button.
        mShowFooterMenu = showFooterMenu
    }

    /**
     * Needs a bound message and a callback that approves its creator; with no callback the safe
     * call yields null, which is not true, so the result is false.
     */
    private fun isShowMessageTeacherButton(): Boolean {
        return mShowFooterMenu
                && mMessage != null
                && mCallback?.isShowMsgTeacherBtn(mMessage?.creator) == true
    }

    override fun getRootView(): View = mRootView

    /**
     * mMessage must be assigned first because every update step reads it.
     */
    override fun setFooter(message: Message?) {
        mMessage = message
        updateBackground()
        updateMessageTeacher()
        updateLikedPostText()
        updateLikeButton()
        updateCommentButton()
        updateShareButton()
        updateAddToPlanButton()

        if (!mShowFooterMenu) {
            // Runs after the update steps, which may have set containers VISIBLE, and overrides
            // them by hiding every direct child of the button row.
            for (i in 0 until mLinearLayoutButtons.childCount) {
                mLinearLayoutButtons.getChildAt(i).visibility = View.GONE
            }
        }
    }

    private fun updateBackground() {
        when (mType) {
            TYPE_STREAM -> {
                setStreamFooterBackground()
                mBottomDividerView.visibility = View.GONE
            }
            TYPE_MESSAGE_DETAIL -> {
                // Elvis binds tighter than >, so this reads as (numReplies ?: 0) > 0. For example,
                // 3 replies show the white background and divider, while a null message counts as
                // 0 and hides them.
                if (mMessage?.numReplies ?: 0 > 0) {
                    showFooterDivider()
                } else {
                    hideFooterDivider()
                }
            }
            TYPE_PHOTO_DETAIL -> {
                mRootView.setBackgroundColor(Color.TRANSPARENT)
                mBottomDividerView.visibility = View.GONE
            }
            else ->
                ExceptionLogUtil.log(IllegalArgumentException("Invalid type."))
        }
    }

    /**
     * Callers can reach this through IMessageFooter; it sets a plain white background, whereas
     * hideFooterDivider restores the stream drawable.
     */
    override fun showFooterDivider() {
        mRootView.setBackgroundColorResource(R.color.white)
        mBottomDividerView.visibility = View.VISIBLE
    }

    override fun hideFooterDivider() {
        setStreamFooterBackground()
        mBottomDividerView.visibility = View.GONE
    }

    private fun setStreamFooterBackground() {
        mRootView.setBackgroundResource(R.drawable.stream_bg_footer)
    }


    private fun updateMessageTeacher() {
        if (isShowMessageTeacherButton()) {
            mTvMessageTeacher.visibility = View.VISIBLE
            // The listener is reattached on every bind and reads mMessage when clicked; 2000 ms is
            // passed to the library's setOnClickListener extension.
            mTvMessageTeacher.setOnClickListener(milliSeconds = 2000L) { mCallback?.onMessageTeacherClick(mMessage) }
        } else {
            mTvMessageTeacher.visibility = View.GONE
        }
    }

    protected open fun updateLikedPostText() {
        // A null message counts as 0, which isShowLikedPostText rejects.
        val count = mMessage?.numReactions ?: 0
        if (isShowLikedPostText(count)) {
            mLikedPostTextView.visibility = View.VISIBLE
            val context = mLikedPostTextView.context
            // count is passed both as the plural quantity and as the format argument, so 1 selects
            // the singular form and 3 the plural form showing 3.
            mLikedPostTextView.text = context.resources
                    .getQuantityString(R.plurals.x_people_liked_this_post, count, count)
        } else {
            mLikedPostTextView.visibility = View.GONE
        }
    }

    /**
     * Show "liked this post" text in message detail when the message has reactions
     */
    protected open fun isShowLikedPostText(reactionCount: Int): Boolean =
            mType == TYPE_MESSAGE_DETAIL && reactionCount > 0

    /**
     * Update 'like' button UI and action.
     */
    fun updateLikeButton() {
        // Captured locally so the click listener and the ReactUtil callback keep this exact
        // message even if the holder is rebound before they run.
        val msg = mMessage
        if (isShowLikeButton() && msg != null) {
            mLikeButtonContainer.visibility = View.VISIBLE
            // The button shows the reaction count and whether the current user has reacted.
            mLikeButton.toggleLikeStatus(msg.numReactions, msg.isUserReacted)
            mLikeButton.setOnClickListener {
                ReactUtil.onLikeButtonClick(msg, object : ReactUtil.Callback {
                    override fun onReactUpdated(reactable: Reactable) {
                        // Guards against recycling: if the holder now shows a message with another
                        // id, the result is dropped so it doesn't overwrite that footer. Otherwise
                        // it redraws the text and button (reattaching this listener) and passes
                        // the captured msg to the callback.
                        if (mMessage?.id == msg.id) {
                            updateLikedPostText()
                            updateLikeButton()
                            mCallback?.onLikeUpdated(msg)
                        }
                    }
                })
            }
        } else {
            mLikeButtonContainer.visibility = View.GONE
        }
    }


    /**
     * Update 'comment' button UI and action.
     */
    private fun updateCommentButton() {
        val msg = mMessage
        if (isShowCommentButton() && msg != null) {
            mCommentButtonContainer.visibility = View.VISIBLE
            mCommentButton.setCommentCount(msg.numReplies)
            mCommentButton.setOnClickListener {
                // Non-public messages open comments directly; public ones may first require a
                // verified email.
                if (!msg.isPublic) {
                    mCallback?.onCommentButtonClick(msg)
                } else {
                    if (EmailVerificationUtil.needToVerifyEmail()) {
                        // Fetches the user on the IO dispatcher, then continues on the UI side to
                        // act on the result.
                        itemView.launchUI {
                            // update email status
                            val user = withIO {
                                // Fetches the current user again so the decision uses the server's
                                // verification state, not only the local check.
                                OneAPI.getService().getUserById(Session.getCurrentUserId())
                            }

                            // A null user is treated as unverified and leads to the verification
                            // dialog.
                            if (user != null && user.isEmailVerified) {
                                mCallback?.onCommentButtonClick(msg)
                            } else {
                                // The dialog needs an Activity; if the button's context doesn't
                                // resolve to one, the click does nothing.
                                val activity = ActivityUtil.getActivity(mCommentButton.context)
                                if (activity != null) {
                                    EmailVerificationUtil.showEmailVerificationDialog(activity)
                                }
                            }
                        }
                    } else {
                        mCallback?.onCommentButtonClick(msg)
                    }
                }
            }
        } else {
            mCommentButtonContainer.visibility = View.GONE
        }
    }

    /**
     * Update 'share' button UI and action.
     */
    private fun updateShareButton() {
        val msg = mMessage
        // Shown only for public messages when the session user is a teacher; the listener reads
        // mMessage at click time.
        if (msg != null && msg.isPublic && Session.getCurrentUserType() == User.TYPE_TEACHER) {
            mShareButtonContainer.visibility = View.VISIBLE
            mShareButtonContainer.setOnClickListener { mCallback?.onShareButtonClick(mMessage) }
        } else {
            mShareButtonContainer.visibility = View.GONE
        }
    }

    /**
     * Update 'addToPlan' button UI and action
     */
    protected open fun updateAddToPlanButton() {
        val msg = mMessage
        val isStudentRole = Session.getCurrentUserType() == User.TYPE_STUDENT
        // With a null message the chain yields a null contentText, which counts as empty, so the
        // button is hidden. Only student users whose bound message has non-empty text see it.
        if (!msg?.contentText.isNullOrEmpty() && isStudentRole) {
            mAddToPlanContainer.visibility = View.VISIBLE
            mAddToPlanButton.setOnClickListener { mCallback?.onAddToPlanButtonClick(mAddToPlanButton.context, mMessage) }
        } else {
            mAddToPlanContainer.visibility = View.GONE
        }
    }

    /* Control view visibility based on creator */
    protected open fun isShowLikeButton(): Boolean {
        // Parent users are decided by the message creator's type; all other users follow the
        // constructor flag.
        return if (Session.getCurrentUserType() == User.TYPE_PARENT) {
            isParentShowLikeButton()
        } else {
            mShowLikeButton
        }
    }

    protected open fun isShowCommentButton(): Boolean {
        return if (Session.getCurrentUserType() == User.TYPE_PARENT) {
            isParentShowCommentButton()
        } else {
            mShowCommentButton
        }
    }

    private fun isParentShowLikeButton(): Boolean {
        // A missing message, creator or userType skips the let block and returns false.
        val userType = mMessage?.creator?.userType
        userType?.let {
            return when (it) {
                // The return inside let exits the whole function: true only for creator userType
                // 4, 5 or 6, false for any other value.
                4,
                5,
                6,
                -> true
                else -> {
                    false
                }
            }
        }

        return false
    }

    private fun isParentShowCommentButton(): Boolean {
        // Applies the same creator-type rule as isParentShowLikeButton, here for the comment
        // button.
        val userType = mMessage?.creator?.userType
        userType?.let {
            return when (it) {
                4,
                5,
                6,
                -> true
                else -> {
                    false
                }
            }
        }

        return false
    }
}

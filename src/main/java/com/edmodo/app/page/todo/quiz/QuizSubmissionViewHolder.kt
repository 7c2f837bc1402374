/*
 * Binds one row of a quiz submissions list, made of a profile picture, a name and a status label,
 * from a submission, a user, a user with an optional submission, or a recipient group. Each bind
 * method writes to the same views, so on a recycled holder the method called last decides what the
 * row shows. Status labels all come from one private mapping from submission status to a string
 * resource. Only the submission and group binds forward row clicks to the optional listener.
 */
package com.edmodo.app.page.todo.quiz

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.quizzes.QuizSubmission
import com.edmodo.app.model.datastructure.quizzes.QuizSubmissionStatus
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.library.ui.util.ImageUtil

/**
 * The listener may be null, and clicks are then ignored. All view lookups happen once in init, so
 * the inflated layout must contain the four ids used there.
 */
class QuizSubmissionViewHolder @JvmOverloads constructor(layout: View, listener: QuizSubmissionViewHolder.QuizSubmissionViewHolderListener? = null) : RecyclerView.ViewHolder(layout) {

    private val mListener: QuizSubmissionViewHolderListener?

    private val mRootView: View
    private val mProfilePicImageView: ImageView
    private val mNameTextView: TextView
    private val mStatusTextView: TextView

    init {
        this.mListener = listener

        mRootView = layout.findViewById(R.id.rootView)
        mProfilePicImageView = layout.findViewById(R.id.imageviewProfilePic)
        mNameTextView = layout.findViewById(R.id.textviewName)
        mStatusTextView = layout.findViewById(R.id.textviewStatus)
    }

    fun setSubmission(quizSubmission: QuizSubmission) {
        // Removes any color filter left on the reused image view before the avatar is loaded.
        mProfilePicImageView.clearColorFilter()
        val creator = quizSubmission.creator
        // When the creator is null, the image and name are not written here and only the status
        // label is set.
        if (creator != null) {
            ImageUtil.loadImage(mProfilePicImageView.context, creator.smallAvatar,
                    R.drawable.default_profile_pic, ImageView.ScaleType.FIT_CENTER, mProfilePicImageView)
            mNameTextView.text = creator.formalName
        }
        mStatusTextView.setText(getSubmissionStatus(quizSubmission))

        // A new listener is set on every bind, so a click carries the submission now shown rather
        // than one captured in an earlier bind.
        mRootView.setOnClickListener(View.OnClickListener {
            if (mListener != null) {
                mListener.onQuizSubmissionClick(quizSubmission)
            }
        })
    }

    /**
     * The click listener is cleared here, so a recycled row does not keep the listener from its
     * previous bind.
     */
    fun setUser(user: User) {
        mProfilePicImageView.clearColorFilter()
        ImageUtil.loadImage(mProfilePicImageView.context, user.smallAvatar,
                R.drawable.default_profile_pic, ImageView.ScaleType.FIT_CENTER, mProfilePicImageView)
        mNameTextView.text = user.formalName
        mStatusTextView.setText(R.string.not_turned_in)
        mRootView.setOnClickListener(null)
    }

    /**
     * A null submission shows the not turned in label, because getSubmissionStatus starts from
     * that default.
     */
    fun setUserSubmission(user: User, submission: QuizSubmission?) {
        mProfilePicImageView.clearColorFilter()
        ImageUtil.loadImage(mProfilePicImageView.context, user.smallAvatar,
                R.drawable.default_profile_pic, ImageView.ScaleType.FIT_CENTER, mProfilePicImageView)
        mNameTextView.text = user.formalName
        mStatusTextView.setText(getSubmissionStatus(submission))
    }

    fun setRecipient(group: Group) {
        mNameTextView.text = group.name
        // The status line is cleared because a group carries no submission status.
        mStatusTextView.text = null

        val drawable: Drawable
        // A group whose id is -1 gets the person icon and every other id gets the group icon. Both
        // icons are tinted core blue before they are set.
        @DrawableRes val iconResId = if (group.id == -1L) R.drawable.ic_person_black_48dp else R.drawable.ic_group_black_48dp
        drawable = ImageUtil.getTintedDrawable(mProfilePicImageView.context, iconResId, R.color.core_blue)
        mProfilePicImageView.setImageDrawable(drawable)

        mRootView.setOnClickListener(View.OnClickListener {
            if (mListener != null) {
                mListener.onGroupRecipientClick(group)
            }
        })
    }

    // Maps the submission status code to its label; no submission counts as not turned in.
    @StringRes
    private fun getSubmissionStatus(submission: QuizSubmission?): Int {
        var status = R.string.not_turned_in
        if (submission != null) {
            // A status not named in this when, for example any code other than these four, keeps
            // the not turned in default. Finished and not graded share the same label.
            when (submission.status) {
                QuizSubmissionStatus.STATUS_RUNNING -> status = R.string.in_progress
                QuizSubmissionStatus.STATUS_FINISHED, QuizSubmissionStatus.STATUS_NOT_GRADED -> status = R.string.not_graded
                QuizSubmissionStatus.STATUS_GRADED -> status = R.string.graded
            }
        }
        return status
    }

    interface QuizSubmissionViewHolderListener {
        fun onQuizSubmissionClick(quizSubmission: QuizSubmission)

        fun onGroupRecipientClick(group: Group)
    }

    companion object {
        /**
         * The adapter inflates this layout and passes the resulting view to this holder.
         */
        val LAYOUT_ID = R.layout.quiz_submission_item
    }
}

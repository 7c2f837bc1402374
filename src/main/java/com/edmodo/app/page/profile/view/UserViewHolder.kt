package com.edmodo.app.page.profile.view

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.page.profile.ProfileActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.util.StringUtil
import com.edmodo.app.widget.tint.TintableImageView
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.ui.util.ImageUtil

/**
 * ViewHolder for User items. It initializes the user item view, sets listener for click events
 * and delegate the task to a callback to inform users.
 *
 * This class can be inherited and overridden to add more elements for different cases.
 */
open class UserViewHolder @JvmOverloads constructor(view: View, listener: UserViewHolderListener? = null) :
    RecyclerView.ViewHolder(
        view
    ) {

    interface UserViewHolderListener {
        fun onUserClick(user: User)
    }

    private val mProfilePicImageView: ImageView = view.findViewById(R.id.imageViewAvatar)
    private val mNameTextView: TextView = view.findViewById(R.id.textviewName)
    private val mTitleTextView: TextView = view.findViewById(R.id.textViewTitle)
    private val mUsernameTextView: TextView = view.findViewById(R.id.textviewUsername)

    private val mBtnMessages: TintableImageView = view.findViewById(R.id.tbMessages)

    private val mArrowImageView: ImageView
    private val mSelectedCheckBox: CheckBox

    private var mUser: User? = null

    init {
        mArrowImageView = view.findViewById(R.id.imageViewArrow)
        mSelectedCheckBox = view.findViewById(R.id.checkBoxSelected)

        // Clicks within 2000 ms of the last one are ignored, so a double tap does not open two
        // profiles.
        view.setOnClickListener(2000L) {
            // Without a listener, the default action opens the user's profile; with one, the click
            // is handed to the caller instead.
            if (listener == null) {
                // Parents may not open a student's profile (user type 2)
                val isNotValidParentClick =
                    Session.isParent() && mUser != null && mUser!!.userType == User.TYPE_STUDENT
                if (isNotValidParentClick)
                    return@setOnClickListener
                else
                    ActivityUtil.startActivity(it.context, ProfileActivity.createIntent(mUser?.id ?: 0L))
            } else {
                // Clicks before any initUser call do nothing, because mUser is still null.
                mUser?.let { listener.onUserClick(it) }
            }

        }
    }

    /**
     * Overloads make the flags optional for Java callers; the message button is always hidden in
     * this variant.
     */
    @JvmOverloads
    fun initUser(
        user: User,
        showUsername: Boolean = false,
        showCheckBox: Boolean = false,
        isChecked: Boolean = false
    ) {
        mUser = user

        val context = mProfilePicImageView.context
        ImageUtil.loadUserAvatarImage(context, user.largeAvatar, mProfilePicImageView, false)
        mNameTextView.text = user.formalName
        mTitleTextView.text = StringUtil.getTypeAndSchoolSpan(context, user)
        mUsernameTextView.text = user.username
        // Teachers never show a username here, even when showUsername is true.
        mUsernameTextView.visibility = if (showUsername && !user.isTeacher) View.VISIBLE else View.GONE

        mBtnMessages.visibility = View.GONE

        if (showCheckBox) {
            mSelectedCheckBox.isChecked = isChecked
            mSelectedCheckBox.visibility = View.VISIBLE
            mArrowImageView.visibility = View.GONE
        } else {
            mArrowImageView.visibility = View.VISIBLE
            mSelectedCheckBox.visibility = View.GONE
        }

        // This overrides the arrow visibility set just above: with a checkbox shown, the arrow
        // still reappears unless the viewer is a parent and the user has type 2.
        val shouldShowArrow =
            !(Session.isParent() && mUser != null && mUser!!.userType == User.TYPE_STUDENT)
        mArrowImageView.visibility = if (shouldShowArrow) View.VISIBLE else View.GONE
    }

    /**
     * Populate User item.
     *
     * @param user                    user
     * @param roleName User type
     * @param shouldShowUserName      A boolean flag that marks if need to show username or not
     * @param showCheckBox            A boolean flag that marks if this item is selectable or not
     * @param isChecked               A boolean flag that marks if this item is checked or not
     * @param isMessageEnable         A boolean flag that marks if message button is enabled or not
     * @param messageClickListener    The listener to be invoked when message button is clicked
     */
    fun initUser(
        user: User,
        roleName: String?,
        shouldShowUserName: Boolean,
        showCheckBox: Boolean,
        isChecked: Boolean,
        isMessageEnable: Boolean,
        messageClickListener: View.OnClickListener
    ) {
        mUser = user
        val context = mProfilePicImageView.context
        ImageUtil.loadUserAvatarImage(context, user.largeAvatar, mProfilePicImageView, false)
        mNameTextView.text = user.formalName
        // A null role shows as an empty title, so a recycled row's previous role is cleared.
        mTitleTextView.text = roleName ?: ""

        mUsernameTextView.text = user.username
        mUsernameTextView.visibility = if (shouldShowUserName) View.VISIBLE else View.GONE

        mBtnMessages.visibility = if (isMessageEnable) View.VISIBLE else View.GONE
        // The listener is replaced on every bind, so a recycled row never calls back for a
        // previously bound user. Taps within 2000 ms are dropped.
        mBtnMessages.setOnClickListener(2000L) {
            messageClickListener.onClick(it)
        }
        if (showCheckBox) {
            mSelectedCheckBox.isChecked = isChecked
            mSelectedCheckBox.visibility = View.VISIBLE
            mArrowImageView.visibility = View.GONE
        } else {
            mArrowImageView.visibility = View.VISIBLE
            mSelectedCheckBox.visibility = View.GONE
        }

        val shouldShowArrow =
            !(Session.isParent() && mUser != null && mUser!!.userType == User.TYPE_STUDENT)
        mArrowImageView.visibility = if (shouldShowArrow) View.VISIBLE else View.GONE
    }

    companion object {
        val LAYOUT_ID = R.layout.user_item
    }
}

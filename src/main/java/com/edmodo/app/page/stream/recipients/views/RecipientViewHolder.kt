/*
 * Binds a user, group or chat-room recipient into a list row, showing avatars for users and chat
 * rooms and a colored stripe for groups. A click on the row does not change the row itself. It
 * posts a RecipientClicked event with the opposite of the bound selection, and the adapter is
 * expected to rebind with the new state. Because holders are recycled, setRecipient resets the
 * enabled state, text color and click listener on every bind. In single-select mode the checkbox
 * is hidden and a separate indicator shows the selection.
 */
package com.edmodo.app.page.stream.recipients.views

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.ChatRoomRecipient
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.profile.helper.StackedAvatarsLayoutManager
import com.edmodo.app.page.stream.recipients.adapters.RecipientsListAdapter
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.event.SubscribeEvent

/**
 * The view to present all types of recipients in the recipients list.
 */
class RecipientViewHolder @JvmOverloads constructor(
    itemView: View, private val mListener: RecipientsListAdapter.RecipientsListAdapterListener? = null,
    private val mIsSingleSelect: Boolean = false
) : RecyclerView.ViewHolder(itemView) {

    /**
     * These optional views are only reached through null-safe calls, so a layout that lacks them
     * still binds.
     */
    private val mGroupTitleTextView: TextView? = itemView.findViewById(R.id.tvGroupTitle)
    private val mStackedAvatarsContainer: ViewGroup? = itemView.findViewById(R.id.stackedAvatarsContainer)
    private val mGroupColorView: View = itemView.findViewById(R.id.viewGroupColor)
    private val mRetractView: View = itemView.findViewById(R.id.viewRetract)
    private val mNameTextView: TextView = itemView.findViewById(R.id.textViewName)
    /**
     * This is captured before any bind changes the color, so a later bind can undo the gray used
     * for a disabled group.
     */
    private val mDefaultNameTextColors = mNameTextView.textColors
    /**
     * The button may be a CheckBox or a ToggleButton, and the code branches on which one the
     * layout supplies.
     */
    private val mSelectedCheckBox: CompoundButton = itemView.findViewById(R.id.checkBoxSelected)
    private var mSingleSelectedIndicator: ImageView? = null
    private var mRecipient: BaseRecipient? = null
    private var mStackedAvatarsLayoutManager: StackedAvatarsLayoutManager? = null

    /**
     * Holds the selection from the last bind, and a click asks for its opposite. For example, a
     * row bound as selected posts an event with false.
     */
    private var mIsSelected = false

    /** Selects or deselects the bound recipient. */
    private val mRecipientClickListener = View.OnClickListener {
        // Copying the property to a local lets the null check and the event use the same value.
        val clickedRecipient = mRecipient
        if (clickedRecipient != null) EventBusUtil.post(
            SubscribeEvent.RecipientClicked(
                clickedRecipient,
                !mIsSelected
            )
        )
    }

    init {
        mSingleSelectedIndicator = itemView.findViewById(R.id.singleSelectedIndicator)

        mStackedAvatarsLayoutManager = mStackedAvatarsContainer?.let { StackedAvatarsLayoutManager(it) }
        mSelectedCheckBox.visibility = if (mIsSingleSelect) View.GONE else View.VISIBLE
        if (mSelectedCheckBox is ToggleButton) {
            // invert toggle checkbox (up icon <-> down icon)
            mSelectedCheckBox.setOnClickListener(View.OnClickListener {
                mSelectedCheckBox.isChecked = !mSelectedCheckBox.isChecked
                // Sends only when the button ends up unchecked, a listener exists and the row is
                // not yet selected. Setting mIsSelected first stops repeat taps from sending again
                // until a bind resets it.
                if (!mSelectedCheckBox.isChecked && mListener != null && !mIsSelected) {
                    mIsSelected = true
                    // send click
                    mListener.onSendClicked(mRecipient)
                }
            })
        }
        // This listener is set once here, but type 1 binds replace or remove it. Every CheckBox
        // bind restores it before type 1 applies its own.
        itemView.setOnClickListener(View.OnClickListener {
            val recipient = mRecipient
            if (recipient != null) EventBusUtil.post(
                SubscribeEvent.RecipientClicked(
                    recipient,
                    !mIsSelected
                )
            )
        })
    }

    /**
     * Binds with no title, no retract marker and the row enabled.
     */
    fun setRecipient(recipient: BaseRecipient, isSelected: Boolean) {
        setRecipient(recipient, isSelected, 0, false, true)
    }

    /**
     * @param titleResId Adds a title for this recipient when it is at the top of a group. zero for none.
     */
    fun setRecipient(
        recipient: BaseRecipient?,
        isSelected: Boolean,
        titleResId: Int,
        showRetract: Boolean,
        isEnable: Boolean
    ) {
        mRecipient = recipient
        mIsSelected = isSelected
        // This undoes a previous disabled-group bind on a recycled holder, which had greyed the
        // name and removed the row click.
        if (mSelectedCheckBox is CheckBox) {
            mSelectedCheckBox.isEnabled = true
            mNameTextView.setTextColor(mDefaultNameTextColors)
            itemView.setOnClickListener(mRecipientClickListener)
        }
        if (titleResId != 0) {
            mGroupTitleTextView?.setText(titleResId)
            mGroupTitleTextView?.visibility = View.VISIBLE
        } else {
            mGroupTitleTextView?.visibility = View.GONE
        }
        // A null recipient reaches the else branch and is logged with the type printed as null.
        when (recipient?.recipientType) {
            BaseRecipient.USER -> {
                // The avatar list holds just this user, passed with 0L where the chat-room branch
                // passes the current user id.
                mStackedAvatarsLayoutManager?.setAvatars(listOf(recipient as User), 0L)
                mStackedAvatarsContainer?.setVisibility(View.VISIBLE)
                mGroupColorView.visibility = View.GONE
                mNameTextView.setText((recipient as User).formalName)
            }
            BaseRecipient.GROUP -> {
                mStackedAvatarsContainer?.setVisibility(View.GONE)
                // Color.parseColor throws IllegalArgumentException on a hexColor it cannot parse,
                // which aborts the rest of this bind.
                mGroupColorView.setBackgroundColor(Color.parseColor((recipient as Group).hexColor))
                mGroupColorView.visibility = View.VISIBLE
                mNameTextView.setText(recipient.name)
                if (mSelectedCheckBox is CheckBox) {
                    // A disabled group cannot be picked by tapping the row or by the checkbox, and
                    // its name is grey.
                    if (!isEnable) {
                        mSelectedCheckBox.isEnabled = false
                        mNameTextView.setTextColor(Edmodo.getColorById(R.color.gray32))
                        itemView.setOnClickListener(null)
                    } else {
                        mSelectedCheckBox.isEnabled = true
                        mNameTextView.setTextColor(Edmodo.getColorById(R.color.black))
                        itemView.setOnClickListener(mRecipientClickListener)
                    }
                }
                // The retract marker appears only for small groups, and only when the caller asks
                // for it.
                if (showRetract) {
                    mRetractView.visibility =
                        if (recipient.isSmallGroup) View.VISIBLE else View.GONE
                } else {
                    mRetractView.visibility = View.GONE
                }
            }
            BaseRecipient.CHAT_ROOM -> {
                (recipient as ChatRoomRecipient).let {
                    // Null entries among the members are dropped before the avatars are set.
                    it.memberUsers?.let { users ->
                        mStackedAvatarsLayoutManager?.setAvatars(users.filterNotNull(), Session.getCurrentUserId())
                    }
                    mStackedAvatarsContainer?.visibility = View.VISIBLE
                    mGroupColorView.visibility = View.GONE
                    mNameTextView.text = it.name
                }
            }
            else -> ExceptionLogUtil.log(IllegalArgumentException("Invalid recipient type: " + recipient?.recipientType))
        }
        // With an indicator present, single-select returns here, so the checkbox's checked state
        // is not touched. Without an indicator, the code falls through to the checkbox path.
        if (mIsSingleSelect) {
            mSingleSelectedIndicator?.let {
                it.visibility = if (mIsSelected) View.VISIBLE else View.GONE
                return
            }
        }
        // The indicator is hidden and the checkbox mirrors the bound selection.
        mSingleSelectedIndicator?.visibility = View.GONE
        mSelectedCheckBox.isChecked = mIsSelected
    }

    companion object {
        val LAYOUT_ID: Int = R.layout.recipient_item

        val SEND_TO_LAYOUT_ID: Int = R.layout.send_to_recipient_item
    }

}

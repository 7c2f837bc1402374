package com.edmodo.app.page.stream.recipients.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.app.page.stream.recipients.views.RecipientViewHolder
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * Adapter for displaying a list of recipients.
 */
class RecipientsListAdapter(private val mListener: RecipientsListAdapterListener, private val mIsSingleSelect: Boolean,
    private val mType: Int = TYPE_SELECT_RECIPIENT
) :
    BaseRecyclerAdapter<BaseRecipient>() {
    /**
     * Controls how group rows get their hasPermission flag in onBindItemViewHolder; it affects
     * only Group items.
     */
    var selectMode: Int = MODE_DEFAULT

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only TYPE_SELECT_RECIPIENT uses the standard layout; any other mType uses the send-to
        // layout.
        return if (mType == TYPE_SELECT_RECIPIENT) {
            RecipientViewHolder(
                ViewUtil.inflateView(RecipientViewHolder.LAYOUT_ID, parent),
                mListener, mIsSingleSelect
            )
        } else {
            RecipientViewHolder(
                ViewUtil.inflateView(
                    RecipientViewHolder.SEND_TO_LAYOUT_ID, parent
                ),
                mListener, mIsSingleSelect
            )
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val recipient = getItem(position)
        // At position 0 this asks for index -1, so getGroupTitle treats a null previous item as
        // the first entry and shows a header.
        val previousRecipient = getItem(position - 1)
        val resId = getGroupTitle(previousRecipient, recipient)
        val selected = mListener.isRecipientSelected(recipient)
        var hasPermission = true
        if (recipient is Group) {
            when (selectMode) {
                MODE_OWNER_COTEACHER -> {
                    // For owner and coTeacher, just allow select.
                    val userRole = recipient.groupUserRole
                    // In owner/co-teacher mode only groups where the user is owner or co-teacher
                    // can be selected.
                    hasPermission = (GroupUserPermissionManager.isOwner(userRole)
                            || GroupUserPermissionManager.isCoTeacher(userRole))
                }

                // In regular-teacher mode an already selected group stays enabled so it can be
                // deselected, while unselected groups cannot be selected.
                MODE_REGULAR_TEACHER -> {
                    // For regular teacher, allow deselect but not select.
                    hasPermission = selected
                }

                else -> {
                    // For other modes, allow select and deselect.
                    hasPermission = true
                }
            }
        }
        (holder as RecipientViewHolder).setRecipient(
            recipient, selected, resId,
            true, hasPermission
        )
    }

    interface RecipientsListAdapterListener {
        fun isRecipientSelected(recipient: BaseRecipient?): Boolean

        /**
         * Invoked when the send button is clicked.
         *
         * @param recipient The recipient whose send button was clicked.
         */
        fun onSendClicked(recipient: BaseRecipient?) {
        }
    }

    /**
     * Checks for appropriate changes (between recipients) in order to display the group title headers in the ListView.
     *
     * @param previousRecipient The preceding recipient in the list.
     * @param recipient The current recipient in the list.
     * @return The resource id of the group title to display, if applicable. Would be 0 if not applicable.
     */
    private fun getGroupTitle(previousRecipient: BaseRecipient?, recipient: BaseRecipient?): Int {
        // In send-post mode a header appears whenever the concrete class changes, e.g. User rows
        // following Group rows get the people title.
        if (mType == TYPE_SEND_POST) {
            // First entry.
            if (previousRecipient == null ||
                recipient?.javaClass != previousRecipient.javaClass
            ) {
                // Group type changed or first entry.
                return if (recipient?.javaClass == User::class.java) R.string.people else R.string.groups
            }
        } else if (recipient is Group) {
            // First entry
            if (previousRecipient == null ||
                (previousRecipient is Group && (previousRecipient.groupUserTypeInt != recipient.groupUserTypeInt))
            ) {
                // Group type changed or first entry.
                return recipient.orClassRes(R.string.groups)
            }
        }
        // Zero means no header is shown for this row.
        return 0
    }

    companion object {
        const val TYPE_SELECT_RECIPIENT: Int = 1
        const val TYPE_SEND_POST: Int = 2

        const val MODE_DEFAULT: Int = 0 // Allow to select and de-select.
        const val MODE_OWNER_COTEACHER: Int = 1 // Only allow owner & coTeacher to select.
        const val MODE_REGULAR_TEACHER: Int = 2 // Allow de-select.
    }
}

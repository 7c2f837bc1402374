/*
 * Builds the RecyclerView rows of a group member detail screen: a header with the member's avatar,
 * name and user type at position 0, and an access-role row at position 1. getItemViewType maps a
 * position to a row type, onCreateViewHolder inflates a holder for that type, and onBindViewHolder
 * binds by position again. The viewer's role decides what may be tapped, the member's role
 * supplies the displayed role name, and taps go to the listener. The spacer and text-button types
 * can be created here, but no position in this class maps to them, and getItemCount is left to
 * subclasses.
 */
package com.edmodo.app.page.group.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ListItemSelectItemBinding
import com.edmodo.androidlibrary.databinding.SpacerItemBinding
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.common.view.SpacerViewHolder
import com.edmodo.app.page.common.view.TextButtonNegativeViewHolder
import com.edmodo.app.page.common.view.TextButtonNeutralViewHolder
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.app.page.group.role.Role
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.library.ui.adapter.context
import com.edmodo.library.ui.util.ImageUtil

/**
 * mCurrentUserRole is the viewer's role and mCurrentMemberRole is the role of the member being
 * shown; the latter is replaced through updateCurrentMemberRole.
 */
abstract class BaseGroupMemberDetailAdapter(
    protected var mCurrentUserRole: Role?,
    protected var mCurrentMemberRole: Role?,
    protected val mGroupUserType: Int,
    protected val mListener: BaseGroupMemberDetailAdapterListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val viewHolder: RecyclerView.ViewHolder
    when (viewType) {
      TYPE_MEMBER_ITEM -> viewHolder = GroupMemberHeaderViewHolder(ViewUtil.inflateView(GroupMemberHeaderViewHolder.LAYOUT_ID, parent))
      TYPE_SELECT_ITEM -> {
        val binding = ListItemSelectItemBinding.inflate(LayoutInflater.from(parent.context),
            parent, false)
        viewHolder = SelectItemViewHolder(binding)
      }
      TYPE_SPACER -> {
        val itemBinding = SpacerItemBinding.inflate(LayoutInflater.from(parent.context),
            parent, false)
        viewHolder = SpacerViewHolder(itemBinding)
      }
      TYPE_TEXT_BUTTON_NEUTRAL -> viewHolder = TextButtonNeutralViewHolder(ViewUtil.inflateView(TextButtonNeutralViewHolder.LAYOUT_ID, parent))
      TYPE_TEXT_BUTTON_NEGATIVE -> viewHolder = TextButtonNegativeViewHolder(ViewUtil.inflateView(TextButtonNegativeViewHolder.LAYOUT_ID, parent))
      else -> {
        ExceptionLogUtil.log(IllegalArgumentException(BaseGroupMemberDetailAdapter::class.java.name
            + " Invalid type: " + viewType))
        viewHolder = UnknownTypeViewHolder(ViewUtil.inflateView(UnknownTypeViewHolder.LAYOUT_ID, parent))
      }
    }
    return viewHolder
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // Binding switches on position rather than view type, and the safe casts skip a holder of the
    // wrong class without error; other positions get no binding here.
    when (position) {
      POSITION_MEMBER_ITEM -> {
        // The user is read from the listener's membership at bind time and captured by the click
        // listener; with no listener, the header shows empty name and type.
        val user = if (mListener != null) mListener.groupMembership?.user else null
        (holder as? GroupMemberHeaderViewHolder)?.setViews(user,
            object : View.OnClickListener {
              override fun onClick(v: View) {
                // The permission is checked at tap time against whatever mCurrentUserRole holds
                // then, so the row reacts to taps but does nothing without VIEW_MEMBER_PROFILE.
                if (GroupUserPermissionManager.checkPermission(mCurrentUserRole, GroupUserPermissionManager.VIEW_MEMBER_PROFILE)) {
                  if (mListener != null) {
                    mListener.onViewProfileClick(user)
                  }
                }
              }
            })
      }
      POSITION_CHANGE_PERMISSION -> {
        // This one check sets three things: the label (change access role versus access role),
        // whether a click listener is attached, and whether the arrow is shown.
        val canChangePermission = GroupUserPermissionManager.shouldChangePermission(mCurrentUserRole, mCurrentMemberRole)
        (holder as? SelectItemViewHolder)?.setViews(
            if (canChangePermission)
              R.string.change_access_role
            else
              R.string.access_role,
            getPermissionString(
                    mCurrentMemberRole),
                    if (canChangePermission) object : View.OnClickListener {
                      override fun onClick(v: View) {
                        if (mListener != null) {
                          mListener.onChangePermissionClick()
                        }
                      }
                    } else null)
        (holder as? SelectItemViewHolder)?.setArrowVisible(canChangePermission)
      }
      else -> {
      }
    }
  }

  /**
   * Returns the member role's accessRoleName, or null when the role is null; because it is open,
   * an override changes the text of the access-role row.
   */
  open fun getPermissionString(role: Role?): String? {
    var permission: String? = null
    if (role != null) {
      permission = role.accessRoleName
    }
    return permission
  }

  /**
   * Only the field changes; the access-role row keeps its old text until
   * POSITION_CHANGE_PERMISSION is rebound.
   */
  fun updateCurrentMemberRole(newMemberRole: Role?) {
    mCurrentMemberRole = newMemberRole
  }

  /**
   * Any position other than 0 and 1 maps to TYPE_UNKONW, which onCreateViewHolder logs and renders
   * as a placeholder.
   */
  override fun getItemViewType(position: Int): Int {
    return when (position) {
      POSITION_MEMBER_ITEM -> TYPE_MEMBER_ITEM
      POSITION_CHANGE_PERMISSION -> TYPE_SELECT_ITEM
      else -> TYPE_UNKONW
    }
  }

  /**
   * View holder for group member list item.
   */
  private class GroupMemberHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * These ids must exist in group_member_header_item: the lookups run at construction, and the
     * non-null property types fail if a view is missing.
     */
    private val mRootView: View = itemView.findViewById(R.id.rootView)
    private val mAvatarImageView: ImageView = itemView.findViewById(R.id.imageViewAvatar)
    private val mNameTextView: TextView = itemView.findViewById(R.id.textViewName)
    private val mRoleTypeName: TextView = itemView.findViewById(R.id.tvRoleTypeName)

    fun setViews(user: User?, onClickListener: View.OnClickListener) {
      mRootView.setOnClickListener(onClickListener)
      if (user != null) {
        ImageUtil.loadUserAvatarImage(context, user.largeAvatar, mAvatarImageView)
      }
      // Without a user, the name and role text are set to null, and the avatar load is skipped.
      mNameTextView.text = if (user != null) user.formalName else null
      mRoleTypeName.text = if (user != null) User.getUserTypeLocalizedString(user.userType) else null
    }

    companion object {

      val LAYOUT_ID = R.layout.group_member_header_item
    }
  }

  interface BaseGroupMemberDetailAdapterListener {

    /**
     * This supplies the user shown in the header; the callbacks below receive the rows' taps.
     */
    val groupMembership: GroupMembership?

    fun onViewProfileClick(user: User?)

    fun onChangePermissionClick()

    fun onResetPasswordClick()

    fun onInviteParentClick()

    fun onRemoveFromGroupClick()
  }

  companion object {

    /**
     * getItemViewType returns these values and onCreateViewHolder switches on them, so each must
     * stay distinct.
     */
    const val TYPE_MEMBER_ITEM = 0x00
    const val TYPE_SELECT_ITEM = 0x01
    const val TYPE_TEXT_BUTTON_NEGATIVE = 0x02
    const val TYPE_TEXT_BUTTON_NEUTRAL = 0x03
    const val TYPE_SPACER = 0x04
    const val TYPE_UNKONW = 0x194

    /**
     * These are fixed row indexes: 0 is the header and 1 is the access-role row, and both
     * getItemViewType and onBindViewHolder depend on them.
     */
    private const val POSITION_MEMBER_ITEM = 0
    const val POSITION_CHANGE_PERMISSION = 1
  }
}

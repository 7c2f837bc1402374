package com.edmodo.androidlibrary.views;

import android.content.Context;
import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.util.ImageUtil;
import com.edmodo.androidlibrary.util.StringUtil;

/**
 * This row shows a user's avatar, name, type and school, and optionally the username. It ends in
 * either a selection checkbox or an arrow.
 */
public class UserViewHolder extends RecyclerView.ViewHolder {

    public static interface UserViewHolderListener {
        void onUserClick(User user);
    }

    @LayoutRes
    public static final int LAYOUT_ID = R.layout.user_item;

    /**
     * Set by initUser(). The click handler reads this field, so clicks act on the user from the
     * most recent bind.
     */
    private User mUser;
    private final ImageView mProfilePicImageView;
    private final TextView mNameTextView;
    private final TextView mTitleTextView;
    private final TextView mUsernameTextView;
    private final ImageView mArrowImageView;
    private final AppCompatCheckBox mSelectedCheckBox;

    public UserViewHolder(View itemView) {
        this(itemView, null);
    }

    /**
     * The listener is fixed when the holder is built. With no listener, a tap opens that user's
     * profile instead.
     */
    public UserViewHolder(View itemView, final UserViewHolderListener listener) {
        super(itemView);

        mProfilePicImageView = (ImageView) itemView.findViewById(R.id.imageViewAvatar);
        mNameTextView = (TextView) itemView.findViewById(R.id.textviewName);
        mTitleTextView = (TextView) itemView.findViewById(R.id.textViewTitle);
        mUsernameTextView = (TextView) itemView.findViewById(R.id.textviewUsername);
        mArrowImageView = (ImageView) itemView.findViewById(R.id.imageViewArrow);
        mSelectedCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkBoxSelected);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener == null) {
                    Context context = v.getContext();
                    BaseEdmodoContext.getInstance().startUserProfile(context, mUser.getId());
                } else {
                    // If a listener is set, just let it know which user was selected
                    listener.onUserClick(mUser);
                }
            }
        });
    }

    /**
     * Sets up this ViewHolder to display the specified user's data in a user item
     * without a username string, and no selection state.
     *
     * @param user The user object whose info is to be displayed in the ViewHolder.
     */
    public void initUser(User user) {
        initUser(user, false);
    }

    /**
     * Sets up this ViewHolder to display the specified user's data in a user item,
     * without displaying a selection box or checking off the box.
     *
     * @param user The user object whose info is to be displayed in the ViewHolder.
     * @param showUsername Indicate whether to display username in the view item or not.
     *                     The username is never shown for teachers.
     */
    public void initUser(User user, boolean showUsername) {
        initUser(user, showUsername, false, false);
    }

    /**
     * Sets up this ViewHolder to display the specified user's data in a user item.
     *
     * @param user The user object whose info is to be displayed in the ViewHolder.
     * @param showUsername Indicate whether to display username in the view item or not.
     *                     The username is never shown for teachers.
     * @param showSelectionBox Indicate whether to display a selection box in the view item.
     * @param isSelected Indicate whether the selection check box should be checked or not.
     */
    public void initUser(User user, boolean showUsername, boolean showSelectionBox, boolean isSelected) {
        // The reference is stored before anything else so that the click handler always uses the
        // user shown.
        mUser = user;

        Context context = mProfilePicImageView.getContext();
        ImageUtil.loadUserAvatarImage(context, user.getLargeAvatar(), mProfilePicImageView, false);
        mNameTextView.setText(user.getFormalName());
        mTitleTextView.setText(StringUtil.getTypeAndSchoolSpan(context, user));
        mUsernameTextView.setText(user.getUserName());
        // The username is shown only when asked for and only for users who are not teachers.
        mUsernameTextView.setVisibility(
                showUsername && !user.isTeacher() ? View.VISIBLE : View.GONE);

        // Both branches set the visibility of both views, so a recycled holder never shows both
        // the checkbox and the arrow, or neither.
        if (showSelectionBox) {
            mSelectedCheckBox.setChecked(isSelected);
            mSelectedCheckBox.setVisibility(View.VISIBLE);
            mArrowImageView.setVisibility(View.GONE);
        } else {
            mArrowImageView.setVisibility(View.VISIBLE);
            mSelectedCheckBox.setVisibility(View.GONE);
        }
    }
}

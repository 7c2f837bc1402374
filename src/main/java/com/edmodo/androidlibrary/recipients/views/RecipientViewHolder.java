package com.edmodo.androidlibrary.recipients.views;

import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.SubscribeEvent;
import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;
import com.edmodo.androidlibrary.datastructure.recipients.Group;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.app.util.EventBusUtil;
import com.edmodo.androidlibrary.util.ImageUtil;

/**
 * A ViewHolder which shows the new recipient item UI.
 *
 * <p> This ViewHolder has a private field to save the {@link BaseRecipient} and its
 * selected state, and it would post a {@link SubscribeEvent.RecipientClicked} when clicked.</p>
 *
 * <p> The caller needs to call {@link #setRecipient(BaseRecipient, boolean)} to use this ViewHolder.</p>
 */
public class RecipientViewHolder extends RecyclerView.ViewHolder {

    //
    // Constants
    //

    public static final int LAYOUT_ID = R.layout.recipient_item;

    //
    // Attributes
    //

    private final ImageView mAvatarImageView;
    private final View mGroupColorView;
    private final TextView mNameTextView;
    private final CheckBox mSelectedCheckBox;
    private BaseRecipient mRecipient;
    /**
     * Kept so a click can ask for the opposite state; the holder never changes it itself, only the
     * next setRecipient does.
     */
    private boolean mIsSelected;

    //
    // Constructors
    //

    /**
     * Constructor.
     *
     * @param itemView The inflated item view from Layout ID.
     */
    public RecipientViewHolder(View itemView) {
        super(itemView);

        mAvatarImageView = (ImageView) itemView.findViewById(R.id.imageViewAvatar);
        mGroupColorView = itemView.findViewById(R.id.viewGroupColor);
        mNameTextView = (TextView) itemView.findViewById(R.id.textViewName);
        mSelectedCheckBox = (CheckBox) itemView.findViewById(R.id.checkBoxSelected);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the wanted new state, not the current one: a checked row sends false.
                EventBusUtil.post(new SubscribeEvent.RecipientClicked(mRecipient, !mIsSelected));
            }
        });
    }

    //
    // Public Methods
    //

    /**
     * Set the recipient content.
     *
     * @param recipient  The recipient to set.
     * @param isSelected Whether the recipient item shows checked.
     */
    public void setRecipient(BaseRecipient recipient, boolean isSelected) {
        mRecipient = recipient;
        mIsSelected = isSelected;

        int recipientType = mRecipient.getRecipientType();
        switch (recipientType) {
            // A USER recipient must be a User and a GROUP one a Group, or the cast below throws
            // ClassCastException.
            case BaseRecipient.USER:
                User recipientUser = (User) recipient;
                ImageUtil.loadUserAvatarImage(mAvatarImageView.getContext(),
                        recipientUser.getSmallAvatar(), mAvatarImageView, false);
                mAvatarImageView.setVisibility(View.VISIBLE);
                // Each branch sets both avatar and color view visibility so a recycled holder
                // shows only one of them.
                mGroupColorView.setVisibility(View.GONE);
                mNameTextView.setText(recipientUser.getFormalName());
                break;
            case BaseRecipient.GROUP:
                Group recipientGroup = (Group) recipient;
                mAvatarImageView.setVisibility(View.GONE);
                int color = Color.parseColor(recipientGroup.getHexColor());
                mGroupColorView.setBackgroundColor(color);
                mGroupColorView.setVisibility(View.VISIBLE);
                mNameTextView.setText(recipientGroup.getName());
                break;
            default:
                throw new IllegalArgumentException("Invalid recipient type: " + recipientType);
        }

        // This sets the selected state, not the checked state, unlike GroupRecipientViewHolder.
        mSelectedCheckBox.setSelected(mIsSelected);
    }
}

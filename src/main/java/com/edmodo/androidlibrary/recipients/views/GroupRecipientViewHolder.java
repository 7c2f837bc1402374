package com.edmodo.androidlibrary.recipients.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.SubscribeEvent;
import com.edmodo.androidlibrary.datastructure.groups.GroupMembership;
import com.edmodo.androidlibrary.datastructure.recipients.Group;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.app.util.EventBusUtil;

/**
 * Wrapper of Group Recipient list item view.
 * Shows course color, course name, and sub groups text.
 * <p>
 * Usage:
 * 1. Inflate LAYOUT_ID in ViewHolder.onCreateViewHolder().
 * 2. Create a GroupRecipientViewHolder instance with the inflated view.
 * 3. Set the Group Membership to the view.
 */
public class GroupRecipientViewHolder extends RecyclerView.ViewHolder {

    //
    // Constants
    //

    public static final int LAYOUT_ID = R.layout.group_recipient_item;

    //
    // Attributes
    //

    private final RelativeLayout mRootRelativeLayout;
    private final View mGroupColorView;
    private final TextView mNameTextView;
    private final TextView mDescriptionTextView;
    private final CheckBox mSelectedCheckBox;
    /**
     * Read by the click listener, so a click before setGroup posts an event with a null group.
     */
    private Group mGroup;

    //
    // Constructors
    //

    public GroupRecipientViewHolder(View itemView, boolean hasPadding) {
        super(itemView);

        mRootRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutRoot);
        mGroupColorView = itemView.findViewById(R.id.viewGroupColor);
        mNameTextView = (TextView) itemView.findViewById(R.id.textViewName);
        mDescriptionTextView = (TextView) itemView.findViewById(R.id.textViewDescription);
        mSelectedCheckBox = (CheckBox) itemView.findViewById(R.id.checkBoxSelected);

        mRootRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusUtil.post(new SubscribeEvent.GroupRecipientClicked(mGroup));
            }
        });

        Resources resources = mRootRelativeLayout.getResources();
        // The 16 spacing is used for top, right and bottom in both cases; only the left edge
        // changes with hasPadding.
        int verticalSpacing = resources.getDimensionPixelSize(R.dimen.guide_spacing_16);

        if (hasPadding) {
            // With hasPadding the left edge is indented by the 48 spacing, so the padding reads
            // (48, 16, 16, 16) in those units.
            int horizontalSpacing = resources.getDimensionPixelSize(R.dimen.guide_spacing_48);
            mRootRelativeLayout.setPadding(
                    horizontalSpacing,
                    verticalSpacing,
                    verticalSpacing,
                    verticalSpacing);
        } else {
            mRootRelativeLayout.setPadding(
                    verticalSpacing,
                    verticalSpacing,
                    verticalSpacing,
                    verticalSpacing);
        }
    }

    //
    // Setter Methods
    //

    /**
     * Set the content of the view with a group.
     *
     * @param groupMembership The GroupMembership to set.
     * @param isSelected      Whether to show the group card selected.
     * @param ignoreStudents  Whether to hide the description with the student count.
     */
    public void setGroup(GroupMembership groupMembership, boolean isSelected, boolean ignoreStudents) {
        mGroup = groupMembership.getGroup();

        // Color.parseColor throws IllegalArgumentException on a malformed color string, so the
        // membership color must be a valid color string.
        int color = Color.parseColor(groupMembership.getHexColor());
        mGroupColorView.setBackgroundColor(color);

        mNameTextView.setText(mGroup.getName());
        if (ignoreStudents) {
            mDescriptionTextView.setVisibility(View.GONE);
            // Clearing the text as well as hiding it keeps a recycled holder from keeping the
            // previous group's count.
            mDescriptionTextView.setText(null);
        } else {
            mDescriptionTextView.setVisibility(View.VISIBLE);
            Context context = mDescriptionTextView.getContext();
            mDescriptionTextView.setText(getStudentAndSmallGroupString(context, mGroup));
        }

        mSelectedCheckBox.setChecked(isSelected);
    }

    //
    // Private Methods
    //

    private String getStudentAndSmallGroupString(Context context, Group group) {
        int numStudents = group.getNumOfMembers();
        String studentString = context.getResources().getQuantityString(R.plurals.x_students,
                numStudents, numStudents);

        int currentUserType =
                BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance().getCurrentUserType();
        // Only a teacher gets the small group count; every other type sees just the student
        // count.
        if (currentUserType != User.TYPE_TEACHER) {
            return studentString;
        }

        int numGroups = group.getNumOfSmallGroups();
        // Zero or a negative count leaves out the small group part, e.g. "12 students" rather than
        // "12 students and 0 small groups".
        if (numGroups <= 0) {
            return studentString;
        }

        String groupString = context.getResources().getQuantityString(
                R.plurals.x_small_groups_plural, numGroups, numGroups);
        // With 12 members and 3 small groups this joins both plurals through x_and_y into one
        // line.
        return context.getString(R.string.x_and_y, studentString, groupString);
    }
}

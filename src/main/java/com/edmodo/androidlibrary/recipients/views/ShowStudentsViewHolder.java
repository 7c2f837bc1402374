/*
 * Reuses the TextArrowViewHolder layout and text view, adding a class icon before the text and a
 * click that posts a ShowStudentRecipients event on the event bus. The holder keeps no reference
 * to any listener, so whatever subscribes to that event decides what happens.
 */
package com.edmodo.androidlibrary.recipients.views;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.SubscribeEvent;
import com.edmodo.androidlibrary.views.TextArrowViewHolder;
import com.edmodo.app.util.EventBusUtil;

/**
 * The "students" row of the all-recipients list; tapping it posts
 * {@link SubscribeEvent.ShowStudentRecipients}, which the list answers by opening the student
 * picker.
 */
public class ShowStudentsViewHolder extends TextArrowViewHolder {

    public static final int LAYOUT_ID = TextArrowViewHolder.LAYOUT_ID;

    public ShowStudentsViewHolder(View itemView) {
        super(itemView);
        // Set once in the constructor, so the click behaves the same whatever text is later bound
        // to the row.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusUtil.post(new SubscribeEvent.ShowStudentRecipients());
            }
        });

        // The icon goes at the relative start, so it sits on the right in right-to-left layouts,
        // with guide_spacing_10 as the gap to the text.
        Drawable icon = ResourcesCompat.getDrawable(itemView.getResources(),
                R.drawable.svg_ic_class_active, itemView.getContext().getTheme());
        mTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        mTextView.setCompoundDrawablePadding(
                itemView.getResources().getDimensionPixelOffset(R.dimen.guide_spacing_10));
    }
}

/*
 * Binds the heading, body and call-to-action button of an empty-state layout from string resource
 * ids. It is not a RecyclerView holder; it only keeps the views it finds in the given layout.
 */
package com.edmodo.androidlibrary.views;

import androidx.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;

import org.jetbrains.annotations.Nullable;

public class EmptyStateViewHolder {
    public static final int LAYOUT_ID = R.layout.empty_state_layout;

    private final TextView mHeadingTextView;
    private final TextView mBodyTextView;
    private final Button mCallToActionButton;

    public EmptyStateViewHolder(View itemView) {
        mHeadingTextView = (TextView) itemView.findViewById(R.id.text_view_empty_state_heading);
        mBodyTextView = (TextView) itemView.findViewById(R.id.text_view_empty_state_body);
        mCallToActionButton = (Button) itemView.findViewById(R.id.button_empty_state_cta);
    }

    public void setEmptyState(@StringRes int headingResId, @StringRes int bodyResId, @StringRes int callToActionResId, @Nullable View.OnClickListener onCallToActionClickListener) {
        // An id of zero or less leaves the heading text unchanged, whereas the body and the button
        // get hidden in that case.
        if (headingResId > 0) {
            mHeadingTextView.setText(headingResId);
        }

        if (bodyResId > 0) {
            mBodyTextView.setText(bodyResId);
            mBodyTextView.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared as well as hidden, so a reused layout keeps no stale body text.
            mBodyTextView.setText(null);
            mBodyTextView.setVisibility(View.GONE);
        }

        if (callToActionResId > 0) {
            mCallToActionButton.setText(callToActionResId);
            mCallToActionButton.setVisibility(View.VISIBLE);
        } else {
            mCallToActionButton.setText(null);
            mCallToActionButton.setVisibility(View.GONE);
        }

        // The listener is set even when the button is hidden. Passing null clears a listener from
        // an earlier call.
        mCallToActionButton.setOnClickListener(onCallToActionClickListener);
    }
}

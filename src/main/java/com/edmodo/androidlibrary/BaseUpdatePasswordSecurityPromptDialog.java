/*
 * Password-update version of the security prompt. It reuses the base layout and link handling,
 * labels the action button as change password, and shows a remind-later view that only dismisses
 * the dialog. It also fixes the message text, so subclasses only supply the call-to-action
 * behaviour.
 */
package com.edmodo.androidlibrary;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public abstract class BaseUpdatePasswordSecurityPromptDialog extends BaseSecurityPromptDialog {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base view is built first, so the button already exists and keeps the click listener
        // the base class set on it.
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        final Button actionButton = (Button) rootView.findViewById(R.id.button_call_to_action);
        actionButton.setText(R.string.change_password);
        final TextView remindLaterTextView = (TextView) rootView.findViewById(R.id.textview_remind_later);
        remindLaterTextView.setVisibility(View.VISIBLE);
        remindLaterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    protected int getMessageTextResId() {
        return R.string.security_message_password_update_required;
    }
}

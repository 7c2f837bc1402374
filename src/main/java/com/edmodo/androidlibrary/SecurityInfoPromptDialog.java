/*
 * Informational security prompt built on BaseSecurityPromptDialog. It relabels the call-to-action
 * button to OK and shows the no-action-needed message, and clicking the button only dismisses the
 * dialog.
 */
package com.edmodo.androidlibrary;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class SecurityInfoPromptDialog extends BaseSecurityPromptDialog {
    /**
     * Passes the name through the arguments bundle under the key "name", so it is kept when the
     * dialog is recreated.
     */
    public static SecurityInfoPromptDialog newInstance(String name) {
        SecurityInfoPromptDialog securityInfoPromptDialog = new SecurityInfoPromptDialog();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        securityInfoPromptDialog.setArguments(bundle);
        return securityInfoPromptDialog;
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ((Button) rootView.findViewById(R.id.button_call_to_action)).setText(android.R.string.ok);
        return rootView;
    }

    @Override
    protected int getMessageTextResId() {
        return R.string.security_message_no_action_needed;
    }

    @Override
    public void onCallToActionClicked() {
        dismiss();
    }
}

/*
 * Parent-facing form of the shared password screen. It shows the current-password field, relabels
 * the fields and button, and on tap submits a change for the signed-in user through
 * makeChangePasswordRequest. The result is reported with toasts.
 */
package com.edmodo.parents;

import android.os.Bundle;
import android.view.View;

import com.edmodo.androidlibrary.Session;
import com.edmodo.parents.library.ToastManager;

public class ChangeParentPasswordActivity extends BasePasswordActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitleTextView.setText(getString(R.string.reset_my_password));
        // The current-password field is made visible here, and its text is what gets sent as the
        // old password.
        mCurrentPasswordEditText.setVisibility(View.VISIBLE);
        mCurrentPasswordEditText.setHint(getString(R.string.current_password_hint));
        mNewPasswordEditText.setHint(getString(R.string.new_password_hint));
        mConfirmNewPasswordEditText.setHint(getString(R.string.confirm_password_hint));
        mSubmitButton.setText(getString(R.string.password_submit_button));
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user id is read from Session at click time, not when the screen is created.
                makeChangePasswordRequest(Session.getCurrentUserId());
            }
        });
    }

    @Override
    protected void getChangePasswordSuccessResourceId() {
        ToastManager.showTextToast(this, R.string.change_password_success_toast);
    }

    @Override
    protected void getChangePasswordErrorResourceId() {
        // Every request error is shown as a wrong current password, whatever the server actually
        // reported.
        ToastManager.showTextToast(this, R.string.wrong_current_password_toast);
    }
}

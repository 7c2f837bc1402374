/*
 * Collects the current, new and repeated passwords from a shared change-password layout and sends
 * a change request to the server. onCreate binds the views, and subclasses call
 * makeChangePasswordRequest with a user id, typically from a submit listener they attach after
 * super.onCreate. Subclasses also supply the two hooks that give feedback when the server replies;
 * on success the activity finishes.
 */
package com.edmodo.parents;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.parents.library.ToastManager;
import com.edmodo.parents.network.ChangePasswordRequest;

public abstract class BasePasswordActivity extends BaseParentsActivity {
    /**
     * New passwords shorter than this many characters are rejected locally, before any request is
     * made.
     */
    private static final int MINIMUM_PASSWORD_LENGTH = 6;

    protected TextView  mTitleTextView;
    protected EditText  mCurrentPasswordEditText;
    protected EditText  mNewPasswordEditText;
    protected EditText  mConfirmNewPasswordEditText;
    protected Button    mSubmitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDisplayHomeAsUpEnabled(true);

        mTitleTextView = (TextView) findViewById(R.id.title);
        mCurrentPasswordEditText = (EditText) findViewById(R.id.current_password);
        mNewPasswordEditText = (EditText) findViewById(R.id.new_password);
        // Subclasses may replace these default hints after calling super.onCreate, as
        // ChangeParentPasswordActivity does.
        mNewPasswordEditText.setHint(getString(R.string.new_password));
        mConfirmNewPasswordEditText = (EditText) findViewById(R.id.confirm_password);
        mConfirmNewPasswordEditText.setHint(getString(R.string.repeat_password));
        mSubmitButton = (Button) findViewById(R.id.change_password_button);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_change_password;
    }

    /**
     * Runs from the request's success callback just before finish(). It returns nothing, so
     * implementations give the feedback themselves, for example with a toast.
     */
    protected abstract void getChangePasswordSuccessResourceId();

    protected abstract void getChangePasswordErrorResourceId();

    protected void makeChangePasswordRequest(long userId) {
        String oldPassword = mCurrentPasswordEditText.getText().toString();
        String newPassword = mNewPasswordEditText.getText().toString();
        String repeatPassword = mConfirmNewPasswordEditText.getText().toString();

        // An empty new password counts as a mismatch, so two blank fields show the
        // confirm-password toast rather than the length toast.
        boolean passwordsMatch = !TextUtils.isEmpty(newPassword) && newPassword.equals(repeatPassword);
        boolean passwordMeetsLengthCriteria = newPassword.length() >= MINIMUM_PASSWORD_LENGTH;

        // The match check comes first: "abc12" typed twice passes it, but its length 5 is below 6,
        // so the length toast shows; "abc123" against "abc124" shows the confirm toast whatever
        // the length.
        if (passwordsMatch) {
            if (passwordMeetsLengthCriteria) {
                NetworkCallback callback = new NetworkCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        getChangePasswordSuccessResourceId();
                        finish();
                    }

                    @Override
                    public void onError(NetworkError error) {
                        getChangePasswordErrorResourceId();
                    }
                };
                // The new password is passed before the old one in this constructor.
                ChangePasswordRequest request = new ChangePasswordRequest(userId, callback,
                    newPassword, oldPassword);
                request.addToQueue();
            } else {
                ToastManager.showTextToast(this, R.string.password_doesnot_meet_length_criteria);
            }
        } else {
            ToastManager.showTextToast(this, R.string.confirm_password_toast);
        }
    }
}

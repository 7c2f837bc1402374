/*
 * Shows an indeterminate progress dialog whose message travels in the fragment arguments, so the
 * framework can rebuild the dialog with the same text when it recreates the fragment.
 */
package com.edmodo.androidlibrary.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog with a spinner and a message, kept across configuration changes.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String KEY_MESSAGE = "message";

    public static ProgressDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field, because a recreated fragment gets its saved
        // arguments back while a field would be empty.
        args.putString(KEY_MESSAGE, message);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setMessage(requireArguments().getString(KEY_MESSAGE));
        dialog.setIndeterminate(true);
        // Only touches outside the dialog are blocked here; back-press cancelling follows the
        // DialogFragment's own cancelable setting.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}

/*
 * Builds and shows the app's alert dialogs in one shared style, and shows the loading dialog as a
 * fragment. Every alert method first checks canShowDialog and then builds through getBuilder. So
 * when the activity is missing or finishing, no dialog appears, the caller's listener never fires
 * and no error is reported. The loading dialog is the only one handed back to the caller, who
 * keeps it or finds it again by its tag to hide it.
 */
package com.edmodo.androidlibrary;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.edmodo.androidlibrary.widget.ProgressDialogFragment;

/**
 * The alert and loading dialogs of this generation's screens.
 */
public class BaseAlertDialogFactory {

    /** Tag of the loading dialog, under which {@link BaseActivity} finds it again to hide it. */
    private static final String TAG_LOADING_DIALOG = "loading_dialog";

    /**
     * Shared by every dialog whose cancel button needs no caller logic. It calls cancel() rather
     * than dismiss(), so a cancel listener set on the dialog also runs.
     */
    private static final DialogInterface.OnClickListener CANCEL_ON_CLICK_LISTENER =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };

    /**
     * No instances: every method is static.
     */
    private BaseAlertDialogFactory() {
    }

    /**
     * Shows a dialog with "Cancel" and an action button.
     */
    public static void showConfirmActionDialog(Activity activity, @StringRes int titleResId,
            @StringRes int messageResId, @StringRes int positiveButtonResId,
            DialogInterface.OnClickListener listener) {
        if (canShowDialog(activity)) {
            getBuilder(activity)
                    .setTitle(titleResId)
                    .setMessage(messageResId)
                    .setPositiveButton(positiveButtonResId, listener)
                    .setNegativeButton(android.R.string.cancel, CANCEL_ON_CLICK_LISTENER)
                    .show();
        }
    }

    /**
     * Shows a dialog with a positive, a negative and a "Cancel" (neutral) button, all reporting to
     * the same listener.
     */
    public static void showThreeOptionDialog(Activity activity, @StringRes int titleResId,
            @StringRes int messageResId, @StringRes int negativeButtonResId,
            @StringRes int positiveButtonResId, DialogInterface.OnClickListener listener) {
        if (canShowDialog(activity)) {
            // All three buttons share one listener, so it must tell them apart by its which
            // argument (BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE).
            getBuilder(activity)
                    .setTitle(titleResId)
                    .setMessage(messageResId)
                    .setPositiveButton(positiveButtonResId, listener)
                    .setNeutralButton(android.R.string.cancel, listener)
                    .setNegativeButton(negativeButtonResId, listener)
                    .show();
        }
    }

    /**
     * Asks to confirm the deletion of the given number of chat messages.
     */
    public static void showDeleteChatMessagesDialog(Activity activity, int numberOfMessages,
            DialogInterface.OnClickListener listener) {
        if (canShowDialog(activity)) {
            // The plural resources choose their form from numberOfMessages, e.g. 1 picks the
            // singular text and 3 the plural one. No format arguments are passed, so the number
            // only chooses the form and is not put into the text.
            getBuilder(activity)
                    .setTitle(activity.getResources().getQuantityString(
                            R.plurals.confirm_delete_x_messages_title, numberOfMessages))
                    .setMessage(activity.getResources().getQuantityString(
                            R.plurals.confirm_delete_x_messages_body, numberOfMessages))
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, CANCEL_ON_CLICK_LISTENER)
                    .show();
        }
    }

    /**
     * Shows a "please wait" dialog under {@link #TAG_LOADING_DIALOG}; touching outside never
     * dismisses it.
     */
    public static ProgressDialogFragment showLoadingDialog(FragmentActivity activity,
            FragmentManager fragmentManager, boolean isCancellable) {
        // Unlike the alert methods, this one makes no activity check; the dialog goes straight to
        // the given fragment manager.
        ProgressDialogFragment dialog =
                ProgressDialogFragment.newInstance(activity.getString(R.string.please_wait));
        // With false, Back does not close the dialog, so the caller must dismiss it.
        dialog.setCancelable(isCancellable);
        dialog.show(fragmentManager, TAG_LOADING_DIALOG);
        return dialog;
    }

    private static AlertDialog.Builder getBuilder(Activity activity) {
        // Every alert uses the same dialog theme, so the methods above differ only in their
        // buttons and texts.
        return new AlertDialog.Builder(activity, R.style.EdmodoAlertDialog);
    }

    /**
     * A finishing activity is treated like a missing one, so no dialog goes to a closing window.
     */
    private static boolean canShowDialog(Activity activity) {
        // A null activity returns false before isFinishing is called, so callers may pass null.
        return activity != null && !activity.isFinishing();
    }
}

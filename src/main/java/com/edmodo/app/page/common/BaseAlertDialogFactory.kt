package com.edmodo.app.page.common

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ProgressDialogFragment
import com.edmodo.app.util.StringUtil
import com.edmodo.app.widget.base.TextWatcherWrapper

/**
 * A factory for common alert dialogs.
 */
object BaseAlertDialogFactory {

    /**
     * Listener for a negative button that cancels the dialog.
     */
    internal val NEGATIVE_BUTTON_ON_CLICK_LISTENER: (DialogInterface, Int) -> Unit = { dialog, _ ->
        dialog.cancel()
    }

    /**
     * Shows a dialog with an "OK" button.
     */
    fun showOkDialog(
        activity: Activity?,
        @StringRes titleResId: Int,
        @StringRes messageResId: Int
    ) {
        // Checked before getString so a finishing activity never resolves the message; the
        // overload below checks again.
        if (activity.canShowDialog()) {
            val messageString = activity?.getString(messageResId)
            showOkDialog(activity, titleResId, messageString)
        }
    }

    /**
     * Shows a dialog with an "OK" button.
     */
    fun showOkDialog(
        activity: Activity?,
        @StringRes titleResId: Int,
        messageResId: String?
    ) {
        showOkDialog(
            activity,
            titleResId,
            messageResId
        ) { dialog: DialogInterface, _: Int -> dialog.cancel() }
    }

    /**
     * Shows a dialog with an "OK" button and a callback for when the
     * button is tapped. The title is only set for a positive resource id.
     */
    fun showOkDialog(
        activity: Activity?,
        @StringRes titleResId: Int,
        messageResId: String?,
        onClickListener: ((DialogInterface, Int) -> Unit)?
    ) {
        // Skipped silently for a null or finishing activity, where showing a window could fail.
        if (activity.canShowDialog()) {
            val dialogBuilder = getBuilder(activity)
            // Zero or a negative id leaves the dialog untitled instead of failing the resource
            // lookup.
            if (titleResId > 0) {
                dialogBuilder.setTitle(titleResId)
            }
            // A null message is passed through and shows no message text.
            dialogBuilder.setMessage(messageResId)
            dialogBuilder.setPositiveButton(
                android.R.string.ok,
                onClickListener
            )

            // Unlike the other dialogs this is shown on the calling thread, so it must be called
            // from the UI thread.
            dialogBuilder.create().show()
        }
    }

    /**
     * Shows a generic dialog with "Cancel" and an action button.
     */
    fun showConfirmActionDialog(
        activity: Activity?,
        @StringRes titleResId: Int,
        @StringRes messageResId: Int,
        @StringRes positiveButtonResId: Int,
        listener: ((DialogInterface, Int) -> Unit)?
    ) {
        if (activity.canShowDialog()) {
            // The builder work is posted to the UI thread so callers may invoke this from a
            // background thread; the finishing check runs at call time, not when the block runs.
            activity?.runOnUiThread {
                getBuilder(activity)
                    .setTitle(titleResId)
                    .setMessage(messageResId)
                    .setPositiveButton(
                        positiveButtonResId,
                        listener
                    )
                    .setNegativeButton(
                        android.R.string.cancel,
                        NEGATIVE_BUTTON_ON_CLICK_LISTENER
                    )
                    .create()
                    .show()
            }
        }
    }

    /**
     * Shows a dialog with a positive, a negative and a "Cancel" button, all
     * reporting to the same listener.
     */
    fun showThreeOptionDialog(
        activity: Activity?,
        @StringRes titleResId: Int,
        @StringRes messageResId: Int,
        @StringRes negativeButtonResId: Int,
        @StringRes positiveButtonResId: Int,
        listener: ((DialogInterface, Int) -> Unit)?
    ) {
        if (activity.canShowDialog()) {
            activity?.runOnUiThread {
                getBuilder(activity)
                    .setTitle(titleResId)
                    .setMessage(messageResId)
                    .setPositiveButton(
                        positiveButtonResId,
                        listener
                    )
                    .setNeutralButton(
                        android.R.string.cancel,
                        listener
                    )
                    .setNegativeButton(
                        negativeButtonResId,
                        listener
                    )
                    .create()
                    .show()
            }
        }
    }

    /**
     * Shows a dialog with a text input.
     *
     * @param minInputLength Minimum number of characters needed to confirm the input.
     * Used to disable the "positive" button. With a value of zero or less the
     * "positive" button gets enabled on any change of the input.
     */
    fun showAlertDialogWithEditText(
        context: Context?,
        @StringRes titleResId: Int,
        @StringRes hintResId: Int,
        @StringRes positiveButtonResId: Int,
        @StringRes negativeButtonResId: Int,
        inputType: Int,
        minInputLength: Int,
        listener: AlertDialogWithEditTextListener?,
        textWatcher: TextWatcher?
    ) {
        // Unlike the Activity-based methods, this one does not hop to the UI thread and must be
        // called on it.
        if (context == null) return

        val inflater = LayoutInflater.from(context)
        // The non-null assertions make a layout lacking either view fail right away instead of
        // later on first use.
        val editTextDialog =
            inflater.inflate(R.layout.dialog_edit_text, null)!!
        val tvTitle =
            editTextDialog.findViewById<TextView>(R.id.textViewDialogTitle)!!
        tvTitle.setText(titleResId)
        val editTextInput = editTextDialog.findViewById<EditText>(R.id.editTextInput)!!
        editTextInput.setHint(hintResId)
        editTextInput.inputType = inputType

        val dialogBuilder = getBuilder(context)
        dialogBuilder.setView(editTextDialog)
            .setPositiveButton(positiveButtonResId,
                    DialogInterface.OnClickListener { dialog, id ->
                        listener?.onPositiveButtonClick(dialog, id, editTextInput.text.toString())
                    })
            .setNegativeButton(negativeButtonResId,
                    DialogInterface.OnClickListener { dialog, id ->
                        dialog.cancel()
                    })

        val dialog = dialogBuilder.create()
        // Set before show() so the keyboard is requested when the window first appears.
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        )
        dialog.show()
        // getButton returns the button only after show(), so this lookup must stay after
        // dialog.show().
        val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // positive button stays disabled until the input changes
        positiveButton.isEnabled = false
        // The wrapper's afterTextChanged runs first so the caller's textWatcher still sees every
        // change; the enable rule is applied after it.
        editTextInput.addTextChangedListener(object: TextWatcherWrapper(textWatcher) {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                // With a positive minimum, whitespace-only input never enables the button even
                // when long enough; e.g. minInputLength 3 and "   " stays disabled, while "abc"
                // enables it.
                if (minInputLength > 0 && StringUtil.isBlank(s.toString())) {
                    positiveButton.isEnabled = false
                } else {
                    // With minInputLength zero or less this is always true, so any edit, including
                    // clearing the field, enables the button.
                    positiveButton.isEnabled = s.length >= minInputLength
                }
            }
        })
    }

    interface AlertDialogWithEditTextListener {
        fun onPositiveButtonClick(dialog: DialogInterface, which: Int, editTextInput: String)
    }

    /**
     * Shows a loading dialog using [ProgressDialogFragment].
     *
     * @param isCancellable Whether or not user can cancel dialog without completing
     * the instructions
     * @return A fragment representing a shown loading dialog
     */
    fun showLoadingDialog(
        activity: FragmentActivity,
        fragmentManager: FragmentManager,
        isCancellable: Boolean
    ): ProgressDialogFragment {
        val progressDialog = ProgressDialogFragment().apply {
            // This overload always uses the default text and sets no cancel listener.
            message = activity.getString(R.string.please_wait)
            isCancelable = isCancellable
            // Touching outside never dismisses, even when isCancellable is true; back may still
            // cancel.
            setCanceledOnTouchOutside(false)
            // Showing is deferred to the activity's resumed state, so the returned fragment may
            // not be visible yet.
            showOnResume(activity)
        }

        return progressDialog
    }

    /**
     * Shows a loading dialog using [ProgressDialogFragment].
     *
     * @param isCancellable Whether or not user can cancel dialog without completing
     * the instructions
     * @return A fragment representing a shown loading dialog
     */
    fun showLoadingDialog(
        activity: FragmentActivity,
        loadingText: String?,
        isCancellable: Boolean
    ): ProgressDialogFragment {
        return showLoadingDialog(
            activity,
            loadingText,
            isCancellable,
            null
        )
    }

    /**
     * Shows a loading dialog using [ProgressDialogFragment].
     *
     * @param isCancellable Whether or not user can cancel dialog without completing
     * the instructions
     * @return A fragment representing a shown loading dialog
     */
    fun showLoadingDialog(
        activity: FragmentActivity,
        loadingText: String?,
        isCancellable: Boolean,
        onCancelListener: DialogInterface.OnCancelListener?
    ): ProgressDialogFragment {
        val progressDialog = ProgressDialogFragment().apply {
            // Both null and "" fall back to the default please-wait text.
            message = if (loadingText.isNullOrEmpty()) {
                activity.getString(R.string.please_wait)
            } else {
                loadingText
            }
            isCancelable = isCancellable
            setCanceledOnTouchOutside(false)
            showOnResume(activity)
            // Set after showOnResume; with a null listener no callback runs on cancel.
            setOnCancelListener(onCancelListener)
        }

        return progressDialog
    }

    /**
     * Shows a dialog asking the user whether to grant a permission.
     */
    fun showRequestPermissionDialog(
        activity: Activity?,
        @StringRes messageResId: Int,
        onClickListener: ((DialogInterface, Int) -> Unit)?
    ) {
        if (activity.canShowDialog()) {
            activity?.runOnUiThread {
                getBuilder(activity)
                    .setTitle(R.string.requesting_permission)
                    .setMessage(messageResId)
                    .setPositiveButton(R.string.yes, onClickListener)
                    .setNegativeButton(android.R.string.no, NEGATIVE_BUTTON_ON_CLICK_LISTENER)
                    .create()
                    .show()
            }
        }
    }

    /**
     * Shows a dialog to confirm the deletion of chat messages.
     */
    fun showDeleteChatMessagesDialog(
        activity: Activity?,
        numberOfMessages: Int,
        onClickListener: ((DialogInterface, Int) -> Unit)?
    ) {
        if (activity.canShowDialog()) {
            activity?.runOnUiThread {
                getBuilder(activity)
                    .setTitle(
                        Edmodo.getQuantityString(
                            R.plurals.confirm_delete_x_messages_title,
                            numberOfMessages
                        )
                    )
                    .setMessage(
                        Edmodo.getQuantityString(
                            R.plurals.confirm_delete_x_messages_body,
                            numberOfMessages
                        )
                    )
                    .setPositiveButton(
                        android.R.string.ok,
                        onClickListener
                    )
                    .setNegativeButton(
                        android.R.string.cancel,
                        NEGATIVE_BUTTON_ON_CLICK_LISTENER
                    )
                    .create()
                    .show()
            }
        }
    }

    /**
     * Shows a dialog to confirm the deletion of a chatroom.
     */
    fun showDeleteChatroomDialog(
        activity: Activity?,
        onClickListener: ((DialogInterface, Int) -> Unit)?
    ) {
        if (activity.canShowDialog()) {
            activity?.runOnUiThread {
                getBuilder(activity)
                    .setTitle(R.string.delete_conversation_dialog_title)
                    .setMessage(R.string.confirm_delete_action_cannot_be_undone)
                    .setPositiveButton(
                        R.string.delete,
                        onClickListener
                    )
                    .setNegativeButton(
                        android.R.string.cancel,
                        NEGATIVE_BUTTON_ON_CLICK_LISTENER
                    )
                    .create()
                    .show()
            }
        }
    }

    /**
     * Creates a new AlertDialog.Builder with the Edmodo dialog style.
     */
    internal fun getBuilder(context: Context?): AlertDialog.Builder {
        // Fails fast with IllegalStateException; callers here pass only checked or non-null
        // contexts.
        if (context == null) {
            throw IllegalStateException("context is null")
        }
        return AlertDialog.Builder(context, R.style.EdmodoAlertDialog)
    }

    private fun Activity?.canShowDialog(): Boolean {
        // A finishing activity is treated like a missing one so no dialog is attached to a closing
        // window.
        return this != null && !isFinishing
    }
}

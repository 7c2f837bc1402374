/*
 * Builds the wait indicator's dialog from a message kept in the arguments and from touch and
 * cancel settings kept in fields.
 */
package com.edmodo.app.base

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle

/**
 * The wait indicator: an indeterminate progress dialog with a message.
 */
class ProgressDialogFragment : ShowOnResumeDialogFragment() {

    /** The text next to the spinner; kept in the arguments so it survives recreation. */
    var message: String?
        get() = arguments?.getString(KEY_MESSAGE)
        set(value) {
            // The message is read once in onCreateDialog, so setting it after the dialog exists
            // does not change the text shown.
            arguments = (arguments ?: Bundle()).apply { putString(KEY_MESSAGE, value) }
        }

    private var canceledOnTouchOutside = true

    private var onCancelListener: DialogInterface.OnCancelListener? = null

    fun setCanceledOnTouchOutside(cancel: Boolean) {
        canceledOnTouchOutside = cancel
        // The dialog is null before onCreateDialog; the field carries the value into it.
        dialog?.setCanceledOnTouchOutside(cancel)
    }

    fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        // Kept only in a field, so after recreation no listener is told of a cancel.
        onCancelListener = listener
    }

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        ProgressDialog(requireContext()).apply {
            isIndeterminate = true
            setMessage(message)
            setCanceledOnTouchOutside(canceledOnTouchOutside)
        }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelListener?.onCancel(dialog)
    }

    private companion object {
        const val KEY_MESSAGE = "message"
    }
}

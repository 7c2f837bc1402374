/*
 * Builder-style dialog fragment: the setters store string resource ids in the arguments, and
 * onCreateDialog turns the non-zero ones into an AlertDialog. Each button click reports the
 * dialog's id and the button to the listener.
 */
package com.edmodo.app.base

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * A confirmation dialog with a title, a message and up to two buttons. The button pressed is
 * reported with the dialog's id to [OnDialogDoneListener]: the one set, else the parent fragment
 * or the activity when it implements the listener.
 */
class SimpleDialogFragment : ShowOnResumeDialogFragment() {

    fun interface OnDialogDoneListener {
        /**
         * @param id the id the dialog was created with
         * @param which the button, e.g. [DialogInterface.BUTTON_POSITIVE]
         */
        fun onDialogDone(dialog: DialogInterface?, id: Int, which: Int)
    }

    /**
     * Not saved in the arguments, so it is lost on recreation and onAttach replaces it from the
     * host.
     */
    private var listener: OnDialogDoneListener? = null

    fun setTitle(@StringRes titleResId: Int): SimpleDialogFragment = putInt(KEY_TITLE, titleResId)

    fun setMessage(@StringRes messageResId: Int): SimpleDialogFragment = putInt(KEY_MESSAGE, messageResId)

    fun setPositiveButton(@StringRes textResId: Int): SimpleDialogFragment = putInt(KEY_POSITIVE, textResId)

    fun setNegativeButton(@StringRes textResId: Int): SimpleDialogFragment = putInt(KEY_NEGATIVE, textResId)

    fun setOnDialogDoneListener(listener: OnDialogDoneListener?): SimpleDialogFragment {
        this.listener = listener
        return this
    }

    private fun putInt(key: String, value: Int): SimpleDialogFragment {
        // requireArguments throws when there are none, so create the dialog with newInstance
        // before calling the setters.
        requireArguments().putInt(key, value)
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // After recreation the listener set by the caller is gone; the host takes its place.
        if (listener == null) {
            // The parent fragment is asked first, then the activity.
            listener = parentFragment as? OnDialogDoneListener ?: context as? OnDialogDoneListener
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // getInt gives 0 when the id was never stored.
        val id = args.getInt(KEY_ID)
        // Both buttons share this listener; which tells them apart.
        val onClick = DialogInterface.OnClickListener { dialog, which ->
            listener?.onDialogDone(dialog, id, which)
        }
        val builder = AlertDialog.Builder(requireContext())
        // 0 means unset, since getInt returns 0 for missing keys: with only a title and a positive
        // text set, the dialog has a title, no message and one button.
        args.getInt(KEY_TITLE).takeIf { it != 0 }?.let { builder.setTitle(it) }
        args.getInt(KEY_MESSAGE).takeIf { it != 0 }?.let { builder.setMessage(it) }
        args.getInt(KEY_POSITIVE).takeIf { it != 0 }?.let { builder.setPositiveButton(it, onClick) }
        args.getInt(KEY_NEGATIVE).takeIf { it != 0 }?.let { builder.setNegativeButton(it, onClick) }
        return builder.create()
    }

    companion object {
        private const val KEY_ID = "id"
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"
        private const val KEY_POSITIVE = "positive"
        private const val KEY_NEGATIVE = "negative"

        @JvmStatic
        fun newInstance(id: Int): SimpleDialogFragment = SimpleDialogFragment().apply {
            // The id is what onDialogDone receives, telling apart dialogs that share one listener.
            arguments = Bundle().apply { putInt(KEY_ID, id) }
        }
    }
}

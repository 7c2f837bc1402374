/*
 * Shows a full-screen dialog with two buttons. The sign-up button closes the dialog and then
 * reports BUTTON_POSITIVE to the optional listener. The back button only closes it. The init block
 * inflates the layout and sizes the window, and onCreate wires up the buttons when the dialog is
 * first created.
 */
package com.edmodo.app.page.common.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.WindowManager
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.SsoAccountNotBoundDialogBinding

class SSOAccountNotBoundDialog(
    context: Context,
    val listener: DialogInterface.OnClickListener?
) :
    Dialog(context, R.style.Dialog_Fullscreen) {
    private val binding: SsoAccountNotBoundDialogBinding

    init {
        binding =
            SsoAccountNotBoundDialogBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        // Stretches the window to MATCH_PARENT width. It also sets the height to the display's
        // reported pixel height when that height is positive; a zero height keeps the style's
        // height. The attributes object is assigned back to the window so the change takes effect.
        window?.let {
            val lp = window?.attributes
            if (lp != null) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                val metric = DisplayMetrics()
                window?.windowManager?.defaultDisplay?.getMetrics(metric)

                val height = metric.heightPixels
                if (height > 0) {
                    lp.height = height
                }
                lp.horizontalMargin = 0f
                window?.attributes = lp
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.buttonGoToSignUp.setOnClickListener {
            // The dialog is closed before the listener runs, so the listener gets a dialog that is
            // already dismissed.
            dismiss()
            listener?.onClick(this, DialogInterface.BUTTON_POSITIVE)
        }
        binding.buttonGoBack.setOnClickListener {
            dismiss()
        }
    }
}

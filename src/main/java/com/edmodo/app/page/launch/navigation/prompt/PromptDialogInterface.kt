/*
 * Defines the two-way contract between the prompt dialog and its owner. PromptDialogInterface lets
 * the owner change or close the dialog, and PromptDialogEventListener receives the dialog's events
 * along with the prompt's name. DefaultPromptDialogEventListener closes the dialog at once on
 * either button and ignores cancel and orientation changes.
 */
package com.edmodo.app.page.launch.navigation.prompt

import android.view.View

interface PromptDialogInterface {
    /**
     * true delays the dismissal by the configured time and also dismisses on recreation. false
     * dismisses without delay.
     */
    fun postponeDismiss(needToPostpone: Boolean)
    fun setPositiveButtonShowLoading(showLoading: Boolean)
    /**
     * The visibility parameters take View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    fun setNegativeButtonVisibility(visibility: Int)
    fun setPositiveButtonVisibility(visibility: Int)
    fun setSuccessSignVisibility(visibility: Int)
    fun setHeadImageViewVisibility(visibility: Int)

    interface PromptDialogEventListener {
        fun onInitView(
            view: View,
            dialogInterface: PromptDialogInterface
        ) {
            // Does nothing by default; implementing classes may override it.
        }

        // The dialog does not close on a positive click by itself. The implementation must call
        // postponeDismiss.
        fun onPositiveClick(
            dialogInterface: PromptDialogInterface,
            promptName: String?
        )

        fun onNegativeClick(
            dialogInterface: PromptDialogInterface,
            promptName: String?
        )

        fun onCancel(
            dialogInterface: PromptDialogInterface,
            promptName: String?
        )

        fun onOrientationChanged(
            portrait: Boolean,
            dialogInterface: PromptDialogInterface,
            promptName: String?
        )
    }

    /**
     * Implementers only need to add onInitView behaviour if they want it, since every other
     * callback already has a body here.
     */
    interface DefaultPromptDialogEventListener : PromptDialogEventListener {
        override fun onCancel(
            dialogInterface: PromptDialogInterface,
            promptName: String?
        ) {
            // Do nothing.
        }

        override fun onPositiveClick(
            dialogInterface: PromptDialogInterface,
            promptName: String?
        ) {
            dialogInterface.postponeDismiss(false)
        }

        override fun onNegativeClick(
            dialogInterface: PromptDialogInterface,
            promptName: String?
        ) {
            dialogInterface.postponeDismiss(false)
        }

        override fun onOrientationChanged(
            portrait: Boolean,
            dialogInterface: PromptDialogInterface,
            promptName: String?
        ) {
            // Do nothing
        }
    }
}

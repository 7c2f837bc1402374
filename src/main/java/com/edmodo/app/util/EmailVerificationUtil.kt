/*
 * Decides whether the signed-in user must verify their email, and builds a prompt dialog that lets
 * them resend the verification link. Both show overloads build a new dialog and pass it to
 * showOnResume with the host fragment or activity. When the user taps the positive button, a UI
 * coroutine marks that button as loading, sends the request on the IO context, and on success
 * hides both buttons, shows the "sent" sign and dismisses the dialog after the delay. Tapping the
 * negative button or cancelling dismisses without that success state.
 */
package com.edmodo.app.util

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.launch.navigation.prompt.PromptDialogFragment
import com.edmodo.app.page.launch.navigation.prompt.PromptDialogInterface
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * An Util to handle the logic about email verification
 */
object EmailVerificationUtil {

    /**
     * True only when the session user's email is unverified and that user is a teacher; a verified
     * teacher or any non-teacher gets false.
     */
    fun needToVerifyEmail(): Boolean {
        return !Session.isCurrentUserEmailVerified() && Session.isTeacher()
    }

    fun showEmailVerificationDialog(fragment: Fragment) {
        createEmailVerificationDialog().showOnResume(fragment)
    }

    fun showEmailVerificationDialog(activity: FragmentActivity) {
        createEmailVerificationDialog().showOnResume(activity)
    }

    private fun createEmailVerificationDialog(): PromptDialogFragment {
        // Each call builds a fresh dialog under this same tag; the success sign and the 1000 ms
        // delay are configured up front so the positive handler only has to toggle visibility.
        return PromptDialogFragment.newInstance("email_verification_prompt_dialog")
            .setTitle(Edmodo.getStringById(R.string.verify_your_account))
            .setMessage(Edmodo.getStringById(R.string.verify_account_message))
            .setDelayDismissTimeMillis(1000)
            .setHeadImageResId(R.drawable.ic_exclamation_mark)
            .setSuccessSignAttributes(
                Edmodo.getStringById(R.string.sent),
                R.drawable.check_green
            )
            .setPositiveButton(Edmodo.getStringById(R.string.resend_verification_link))
            .setNegativeButton(Edmodo.getStringById(R.string.ok))
            .setPromptDialogEventListener(object : PromptDialogInterface.PromptDialogEventListener {

                override fun onPositiveClick(dialogInterface: PromptDialogInterface, which: String?) {
                    // The finally block clears the loading state whether the request succeeds or
                    // throws; on a throw, the hide and dismiss steps are skipped and both buttons
                    // stay visible so the user can try again.
                    launchUI {
                        try {
                            dialogInterface.setPositiveButtonShowLoading(true)
                            withIO {
                                OneAPI.service.sendVerificationEmail()
                            }
                            // hide the buttons, and show the sent icon.
                            dialogInterface.setPositiveButtonVisibility(View.INVISIBLE)
                            dialogInterface.setNegativeButtonVisibility(View.INVISIBLE)
                            dialogInterface.setSuccessSignVisibility(View.VISIBLE)
                            // Dismiss the dialog after the delay.
                            dialogInterface.postponeDismiss(true)
                        } finally {
                            dialogInterface.setPositiveButtonShowLoading(false)
                        }
                    }
                }

                override fun onNegativeClick(dialogInterface: PromptDialogInterface, which: String?) {
                    // Passing false here and in onCancel, unlike the true passed after a
                    // successful send, keeps the success path distinct from a plain close.
                    dialogInterface.postponeDismiss(false)
                }

                override fun onCancel(dialogInterface: PromptDialogInterface, which: String?) {
                    dialogInterface.postponeDismiss(false)
                }

                override fun onOrientationChanged(portrait: Boolean, dialogInterface: PromptDialogInterface, which: String?) {
                    // The head image shows in portrait and is GONE in landscape, so it takes no
                    // layout space there.
                    dialogInterface.setHeadImageViewVisibility(if (portrait) View.VISIBLE else View.GONE)
                }
            })
    }
}

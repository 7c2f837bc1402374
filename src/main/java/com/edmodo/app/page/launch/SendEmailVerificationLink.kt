/*
 * Sends a verification email while the dialog's positive button shows a loading state. On success
 * it hides both buttons and shows the success sign.
 */
package com.edmodo.app.page.launch

import android.view.View
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.launch.navigation.prompt.PromptDialogInterface
import com.edmodo.library.core.kotlin.withIO

suspend fun sendEmailVerificationLink(dialogInterface: PromptDialogInterface) {
    try {
        dialogInterface.setPositiveButtonShowLoading(true)

        // The request runs on the IO context; if it throws, the success UI is skipped and the
        // exception reaches the caller.
        withIO {
            OneAPI.getService().sendVerificationEmail()
        }

        dialogInterface.apply {
            setPositiveButtonVisibility(View.INVISIBLE)
            setNegativeButtonVisibility(View.INVISIBLE)
            setSuccessSignVisibility(View.VISIBLE)
            postponeDismiss(true)
        }

    } finally {
        // This runs on both success and failure, so the button does not stay in its loading state.
        dialogInterface.setPositiveButtonShowLoading(false)
    }
}

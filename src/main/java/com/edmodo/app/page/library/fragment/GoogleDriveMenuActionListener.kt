/*
 * Handles clicks on the Google Drive menu sheet by opening the disconnect confirmation. The
 * unlinking itself runs through the fragment's googleLogin, using the fragment that getFragment
 * resolves.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.library.data.LibraryAction
import com.edmodo.app.page.library.view.LibraryActionViewHolder

class GoogleDriveMenuActionListener(
    private val fragment: GoogleDriveLibraryFragment
) : LibraryActionViewHolder.LibraryActionListener {
    override fun onLibraryActionClick(action: LibraryAction) {
        when (action.action) {
            // Only action 12 is handled. The wait indicator and unlink start only after the user
            // confirms.
            12 -> {
                AlertDialogFactory.showGoogleDriveDisconnectDialog(
                    fragment.activity
                ) { _, _ ->
                    FragmentExtension.showWaitIndicator(fragment, false)
                    // If googleLogin is null, nothing is unlinked and the wait indicator is still
                    // shown.
                    fragment.googleLogin?.unlinkDrive(FragmentExtension.getFragment(fragment))
                }
            }
        }
    }
}

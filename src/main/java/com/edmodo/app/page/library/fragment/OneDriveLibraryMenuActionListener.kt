/*
 * Handles the OneDrive library page menu: action 0 opens the fragment's create-folder dialog,
 * action 12 asks to disconnect OneDrive, and any other code does nothing.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.base.getFragment
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.library.data.LibraryAction
import com.edmodo.app.page.library.view.LibraryActionViewHolder

internal class OneDriveLibraryMenuActionListener(
    private val fragment: OneDriveLibraryFragment
) : LibraryActionViewHolder.LibraryActionListener {
    override fun onLibraryActionClick(action: LibraryAction) {
        when (action.action) {
            // Create folder
            0 -> fragment.showCreateFolderDialog()

            // Disconnect OneDrive
            12 -> {
                // Nothing changes until the user confirms. The wait indicator is shown before the
                // unlink call, and no unlink call is made when officeLogin is null.
                AlertDialogFactory.showOneDriveDisconnectDialog(fragment.activity) { _, _ ->
                    fragment.showWaitIndicator(false)
                    fragment.officeLogin?.unlinkDrive(fragment.getFragment())
                }
            }
        }
    }
}

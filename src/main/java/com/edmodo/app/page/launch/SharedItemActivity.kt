/*
 * Receives content shared into the app from another app and sends it on to a chosen screen. On
 * creation it checks, on the IO dispatcher, that a user is signed in and that the access token is
 * still usable; if not, it logs out and closes. Otherwise it makes sure read-external-storage
 * permission is held, asking first and waiting for a grant callback when it is not. It then passes
 * the launching intent to ShareIntentManager, which calls back with one or several attachables.
 * These are shown in a bottom sheet, the selected option starts the matching screen, and
 * dismissing the sheet finishes this activity.
 */
package com.edmodo.app.page.launch

import android.Manifest
import android.os.Bundle

import com.edmodo.androidlibrary.databinding.SharedItemActivityBinding
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.PermissionCallback
import com.edmodo.app.base.getActivity
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.chat.SharedItemChatActivity
import com.edmodo.app.page.launch.share.ShareIntentManager
import com.edmodo.app.page.launch.share.SharedItemBottomSheetFragment
import com.edmodo.app.page.library.LibraryActivity
import com.edmodo.app.page.stream.composer.ComposerActivity
import com.edmodo.app.page.stream.composer.ComposerData
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.page.todo.assignment.AssignmentComposerActivity
import com.edmodo.app.page.todo.assignment.SelectAssignmentActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.PermissionsUtil
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * Listens to both the intent manager and the bottom sheet, so the sheet's dismissal is what ends
 * this activity's life.
 */
class SharedItemActivity : BaseActivity<SharedItemActivityBinding>(),
    ShareIntentManager.ShareIntentManagerListener,
    SharedItemBottomSheetFragment.SharedItemBottomSheetFragmentListener {

    /**
     * The attachable may be null and is handed to the sheet unchanged; the sheet is shown once the
     * activity is resumed.
     */
    override fun onSharedFromOtherApp(attachable: Attachable?) {
        SharedItemBottomSheetFragment.newInstance(
            attachable,
        ).showOnResume(this)
    }

    override fun onSharedMultipleFromOtherApp(attachables: List<Attachable>) {
        SharedItemBottomSheetFragment.newInstance(
            attachables,
        ).showOnResume(this)
    }

    override fun onSharedItemBottomSheetOptionSelected(
        option: BottomSheetOption,
        attachments: List<Attachable>
    ) {
        // An option id that matches no branch does nothing, and the activity stays open until the
        // sheet is dismissed.
        when(option.id) {
            // Assignment
            SharedItemBottomSheetFragment.SHEET_ID_ADD_TO_ASSIGNMENT -> {
                // A student picks an existing assignment to attach to, while every other type
                // starts a new assignment with no preset target.
                if (Session.getCurrentUserType() == User.TYPE_STUDENT) {
                    ActivityUtil.startActivity(
                        this,
                        SelectAssignmentActivity.createIntent(attachments),
                    )
                } else {
                    ActivityUtil.startActivity(
                        this,
                        AssignmentComposerActivity.createIntent(
                            null,
                            attachments,
                        ),
                    )
                }
            }
            // Chat
            SharedItemBottomSheetFragment.SHEET_ID_SEND_AS_MESSAGE -> {
                // Only the first attachment goes to chat, so this branch needs a non-empty list;
                // an empty one throws IndexOutOfBoundsException.
                ActivityUtil.startActivity(
                    this,
                    SharedItemChatActivity.createIntent(
                        attachments[0],
                    )
                )
            }
            // Library
            SharedItemBottomSheetFragment.SHEET_ID_SAVE_TO_LIBRARY -> {
                ActivityUtil.startActivity(
                    this,
                    LibraryActivity.createIntent(
                        attachments,
                    )
                )
            }
            // Post composer
            SharedItemBottomSheetFragment.SHEET_ID_SHARE_TO_CLASS_OR_GROUP -> {
                ActivityUtil.startActivity(
                    this,
                    ComposerActivity.createIntent(
                        ComposerData(
                            type = ShareType.CLASS_AND_GROUP,
                            openKeyboard = true,
                            attachments = attachments,
                        ),
                    ),
                )
            }
        }
    }

    /**
     * Finishing on dismissal keeps this activity from staying behind once the sheet is gone.
     */
    override fun onSharedItemBottomSheetDismissed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launchUI(getActivity()) {
            // A user id of zero or less is treated as not signed in.
            val doesNotLogin: Boolean = withIO { Session.getCurrentUserId() <= 0L }
            val tokenCanNotBeRefresh: Boolean = withIO {
                // An expired access token only blocks the share when there is no refresh token to
                // renew it.
                Session.isAccessTokenExpired() && !Session.hasRefreshToken()
            }
            // Either condition means the share cannot go ahead in this session, so the user is
            // logged out and the screen closed.
            if (doesNotLogin || tokenCanNotBeRefresh) {
                logout()
                finish()
            } else {
                if (!PermissionsUtil.hasPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // The callback is stored before the request so that a later grant resumes with
                    // handling the intent; only a grant triggers it.
                    permissionCallback = object : PermissionCallback {
                        override fun onPermissionGranted() {
                            handleShareIntent()
                        }
                    }
                    requestReadExternalStoragePermission()
                } else {
                    handleShareIntent()
                }
            }
        }
    }

    override fun createBinding(): SharedItemActivityBinding {
        return SharedItemActivityBinding.inflate(layoutInflater)
    }

    private fun handleShareIntent() {
        // A new manager is built on each call, with this activity as both its context and its
        // listener, and it reads the intent that launched the activity.
        ShareIntentManager(this, this).handleShareIntent(intent)
    }

    private fun requestReadExternalStoragePermission() {
        PermissionsUtil.checkAndRequestPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)
    }
}

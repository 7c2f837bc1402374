/*
 * Hosts the post composer screen. It reads composer data and an origin page name from its launch
 * intent, builds a ComposerFragment from them, and passes toolbar, bottom-sheet, media-gallery and
 * photo-button events on to that fragment whenever it is the main content. It also decides the
 * toolbar title and whether the share-target selector is shown, asks before a draft is discarded
 * on back, and sends a tracking event for the first discover attachment on exit. It drives the
 * email-verification prompt dialog as well. Both intent values are stored before super.onCreate
 * runs, and createMainContentFragment reads both of them.
 */
package com.edmodo.app.page.stream.composer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ComposerActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.launch.navigation.prompt.PromptDialogInterface
import com.edmodo.app.page.launch.navigation.prompt.PromptDialogInterface.PromptDialogEventListener
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.track.TrackDiscoverShareModal
import com.edmodo.app.util.EmailVerificationUtil
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import java.util.Locale

/**
 * The activity that hosts the [ComposerFragment] for creating or editing a post.
 */
class ComposerActivity : BaseActivity<ComposerActivityBinding>(),
    ComposerFragment.ComposerFragmentListener,
    ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener,
    MediaGalleryBottomSheetFragment.MediaGalleryBottomSheetFragmentListener,
    PromptDialogEventListener {

    /**
     * Set in onCreate and falls back to an empty ComposerData when the intent has no "data" extra.
     * It controls the toolbar share selector, the title, the fragment's arguments and the exit
     * tracking.
     */
    private var mComposerData: ComposerData? = null
    /**
     * The origin page name given to the fragment. It is the empty string when the one-argument
     * createIntent is used, and null if the extra is missing.
     */
    private var mFromPage: String? = null

    companion object {
        /**
         * Creates an intent for the [ComposerActivity].
         *
         * @param data The [ComposerData] necessary for the [ComposerActivity].
         */
        @JvmStatic
        fun createIntent(data: ComposerData?): Intent {
            // Passes an empty origin page name rather than null.
            return createIntent(data, "")
        }

        /**
         * Creates an intent for the [ComposerActivity].
         *
         * @param data The [ComposerData] necessary for the [ComposerActivity].
         * @param fromPage The page name that intent created from
         */
        @JvmStatic
        fun createIntent(data: ComposerData?, fromPage: String?): Intent {
            // The extra keys "data" and "gif_from_page" must match the keys read back in onCreate.
            val intent = Intent(Edmodo.instance, ComposerActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("gif_from_page", fromPage)
            return intent
        }
    }

    override fun onInitView(
        dialogView: View,
        promptDialogInterface: PromptDialogInterface
    ) {
        // Calls the default body in PromptDialogEventListener, which is named explicitly through
        // the qualified super.
        super<PromptDialogEventListener>.onInitView(dialogView, promptDialogInterface)
    }

    override fun onBackPressed() {
        // The safe cast gives null if the main content is not a ComposerFragment, so back then
        // goes straight through without the discard prompt.
        val composerFragment = mainContentFragment as? ComposerFragment?
        if (composerFragment?.hasContent() == true) {
            // Tracking and back navigation happen only when the user confirms the delete-draft
            // dialog. Otherwise the activity stays open.
            AlertDialogFactory.showDeleteDraftDialog(this) { _, _ ->
                trackDiscoverShareModalExit()
                super.onBackPressed()
            }
        } else {
            trackDiscoverShareModalExit()
            super.onBackPressed()
        }
    }

    private fun trackDiscoverShareModalExit() {
        // Only the first discover attachment is tracked, because the loop breaks there, and other
        // attachments are skipped. For example, [image, collection with id 7, resource] sends one
        // collection event with id 7.
        for (attachment in mComposerData?.attachments.orEmpty()) {
            if (attachment is DiscoverSingleResource) {
                val discoverSingleResource: DiscoverSingleResource = attachment
                val id: Long = discoverSingleResource.id
                val contentType: String? = discoverSingleResource.contentType
                val isPrivate: Boolean = discoverSingleResource.isPrivate
                // A single resource with a null or empty content type sends nothing but still ends
                // the loop. The type is uppercased with Locale.US, so "video" becomes "VIDEO"
                // whatever the device locale.
                if (!contentType.isNullOrEmpty()) {
                    TrackDiscoverShareModal.DiscoverShareModalXBtnClick().send(null, isPrivate, id,
                        contentType.uppercase(Locale.US)
                    )
                }
                break
            } else if (attachment is DiscoverCollection) {
                TrackDiscoverShareModal.DiscoverCollectionShareModalXBtnClick().send(
                    attachment.id, null, null, "COLLECTION")
                break
            } else {
                continue
            }
        }
    }


    override fun onSharePopupMenuClick(position: Int) {
        // Positions map as follows: 0 is public sharing, 1 is post to class and 2 is post to
        // group. Any other position is logged and the label stays unchanged.
        when (position) {
            0 -> {
                binding.toolbar.textViewSelectedShareOption.setText(R.string.public_sharing)
            }
            1 -> {
                binding.toolbar.textViewSelectedShareOption.setText(R.string.post_to_class)
            }
            2 -> {
                binding.toolbar.textViewSelectedShareOption.setText(R.string.post_to_group)
            }
            else -> {
                LogUtil.e { "onSharePopupMenuClick:item selected is not valid!" }
            }
        }
    }

    override fun showEmailVerificationDialog() {
        EmailVerificationUtil.showEmailVerificationDialog(this)
    }

    override fun verifyEmail() {
        // Fires the user request on the IO dispatcher and does not use its result here.
        launchIO {
            OneAPI.getService().getUserById(Session.getCurrentUserId())
        }
    }

    override fun onBottomSheetOptionSelected(bottomSheetOption: BottomSheetOption) {
        val composerFragment = mainContentFragment as? ComposerFragment?
        composerFragment?.onBottomSheetOptionSelected(bottomSheetOption)
    }

    /**
     * Does nothing if the main content is not a ComposerFragment.
     */
    override fun onMediaGalleryClosed(galleryAttachmentUris: List<Uri?>) {
        val composerFragment = mainContentFragment as? ComposerFragment?
        if (composerFragment != null) {
            composerFragment.setGalleryAttachments(galleryAttachmentUris)
        }
    }


    override fun onTakePhotoButtonClick() {
        val composerFragment = mainContentFragment as? ComposerFragment?
        composerFragment?.showTakeNewMediaSelectionBottomSheet()
    }

    override fun onOpenGalleryButtonClick() {
        val composerFragment = mainContentFragment as? ComposerFragment?
        composerFragment?.showGallerySelectionBottomSheet()
    }

    override fun createBinding(): ComposerActivityBinding {
        return ComposerActivityBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate so the fragment factory sees the stored data.
        mComposerData = intent.getParcelableExtra("data") ?: ComposerData()
        mFromPage = intent.getStringExtra("gif_from_page")

        super.onCreate(savedInstanceState)

        ActivityExtension.showBackButton(this)
        setClearHomeAsUpIndicator()

        // The share selector appears only for ShareType.ALL, and tapping it is handed to the
        // fragment.
        if (mComposerData?.type == ShareType.ALL) {
            binding.toolbar.linearLayoutShareContainer.visibility = View.VISIBLE
            binding.toolbar.linearLayoutShareContainer.setOnClickListener {
                val composerFragment = mainContentFragment as? ComposerFragment?
                composerFragment?.onShareContainerClick()
            }
        } else {
            binding.toolbar.linearLayoutShareContainer.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the title is applied again each time. ShareType.ALL gets an
        // empty title because the toolbar shows the share label instead. Other types choose
        // between the edit and new titles depending on whether messageToEdit is set.
        if (mComposerData?.type == ShareType.ALL) {
            title = ""
        } else {
            if (mComposerData?.messageToEdit != null) {
                setTitle(R.string.edit_post)
            } else {
                setTitle(R.string.new_post)
            }
        }
    }

    override fun createMainContentFragment(): Fragment {
        return ComposerFragment.newInstance(mComposerData, mFromPage)
    }

    override fun onNegativeClick(
        promptDialogInterface: PromptDialogInterface,
        TAG: String?
    ) {
        // Both negative and cancel pass false to postponeDismiss, while a successful verification
        // send passes true.
        promptDialogInterface.postponeDismiss(false)
    }

    override fun onPositiveClick(
        promptDialogInterface: PromptDialogInterface,
        TAG: String?
    ) {
        // Only the dialog tagged "email_verification_prompt_dialog" reacts to the positive button,
        // and other tags are ignored.
        if ("email_verification_prompt_dialog" == TAG) {
            sendEmailVerificationLink(promptDialogInterface)
        }
    }

    private fun sendEmailVerificationLink(promptDialogInterface: PromptDialogInterface?) {
        // Shows the loading state, sends the request on IO, then hides both buttons, shows the
        // success sign and passes true to postponeDismiss. If the request throws, the success
        // steps are skipped, and the finally block still clears the loading state.
        launchUI {
            try {
                promptDialogInterface?.setPositiveButtonShowLoading(true)
                withIO {
                    OneAPI.getService().sendVerificationEmail()
                }
                promptDialogInterface?.setPositiveButtonVisibility(View.INVISIBLE)
                promptDialogInterface?.setNegativeButtonVisibility(View.INVISIBLE)
                promptDialogInterface?.setSuccessSignVisibility(View.VISIBLE)
                promptDialogInterface?.postponeDismiss(true)
            } finally {
                promptDialogInterface?.setPositiveButtonShowLoading(false)
            }
        }
    }


    override fun onOrientationChanged(
        isPortrait: Boolean,
        promptDialogInterface: PromptDialogInterface,
        TAG: String?
    ) {
        // The head image is shown only in portrait and removed from the layout in landscape.
        promptDialogInterface.setHeadImageViewVisibility(
            if (isPortrait) View.VISIBLE else View.GONE
        )
    }

    override fun onCancel(promptDialogInterface: PromptDialogInterface, TAG: String?) {
        promptDialogInterface.postponeDismiss(false)
    }

    override fun shouldHideKeyboard(): Boolean {
        val fragment = mainContentFragment
        // For a ComposerFragment, the keyboard is hidden only when the fragment does not support
        // rich text. Otherwise the base class decides.
        return if (fragment is ComposerFragment) {
            !fragment.isSupportRichText
        } else {
            super.shouldHideKeyboard()
        }
    }
}

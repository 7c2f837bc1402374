/*
 * Shows a what's-new prompt when three things hold: the A/B switch is on, the stored version code
 * differs from the running one, and no other modal has marked HAS_MODAL_SHOW. Showing records the
 * running version code, so the prompt appears once per version. Every way out of the dialog (learn
 * more, close or cancel) ends in showDone, which reports the modal done to ModalController.
 */
package com.edmodo.app.page.launch.navigation.modal.shower

import androidx.fragment.app.FragmentActivity
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.page.launch.navigation.modal.IModalShower
import com.edmodo.app.page.launch.navigation.modal.ModalController
import com.edmodo.app.page.launch.navigation.modal.Page
import com.edmodo.app.page.launch.navigation.prompt.PromptDialogFragment
import com.edmodo.app.page.launch.navigation.prompt.PromptDialogInterface
import com.edmodo.app.track.TrackAnnouncementModal
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityStackUtil
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AppUtil
import com.edmodo.library.core.kotlin.withIO

/**
 * Tells the user, once for each version of the app, what is new when the what's-new test is on;
 * "learn more" opens the what's-new page.
 */
class WhatsNewModalShower : IModalShower {

    override var isShowing = false

    override suspend fun prepare() {}

    override suspend fun isReadyShow(page: Page?): Boolean = withIO {
        ABTestUtils.isWhatsNewAnnouncementEnable() &&
            SharedPref.get<Int>(SharedPrefKey.STORED_VERSION_CODE) != AppUtil.versionCode &&
            !ModalController.isMark(ModalController.HAS_MODAL_SHOW)
    }

    override suspend fun show() {
        // Returns before marking or storing anything when no unfinished FragmentActivity is on the
        // stack, so the prompt stays due.
        val activity = ActivityStackUtil.firstOrNull { !it.isFinishing } as? FragmentActivity ?: return
        PromptDialogFragment.newInstance(PROMPT_NAME).apply {
            setTitle(Edmodo.getStringById(R.string.what_s_new))
            setPositiveButton(Edmodo.getStringById(R.string.learn_more))
            setNegativeButton(Edmodo.getStringById(R.string.close))
            setDismissOnRecreate(true)
            setPromptDialogEventListener(object : PromptDialogInterface.DefaultPromptDialogEventListener {
                override fun onPositiveClick(dialogInterface: PromptDialogInterface, promptName: String?) {
                    dialogInterface.postponeDismiss(false)
                    // The page opens from the activity the dialog was shown on, using the
                    // what's-new URL from AppSettings.
                    ActivityUtil.startActivity(
                        activity,
                        EdmodoWebViewActivity.createIntent(Edmodo.getStringById(R.string.what_s_new), AppSettings.current.whatsNewUrl, null),
                    )
                    // Only the learn-more path is tracked.
                    TrackAnnouncementModal.WhatsNewClick().send()
                    showDone()
                }

                override fun onNegativeClick(dialogInterface: PromptDialogInterface, promptName: String?) {
                    dialogInterface.postponeDismiss(false)
                    showDone()
                }

                // A cancel goes straight to showDone, with no tracking.
                override fun onCancel(dialogInterface: PromptDialogInterface, promptName: String?) {
                    showDone()
                }
            })
        }.showOnResume(activity)
        isShowing = true
        ModalController.mark(ModalController.HAS_MODAL_SHOW)
        // The version is stored when the prompt appears, not when it is answered, so a dismissed
        // prompt still counts as seen for this version.
        withIO { SharedPref.set(SharedPrefKey.STORED_VERSION_CODE, AppUtil.versionCode) }
    }

    private fun showDone() {
        isShowing = false
        ModalController.onModalDone(this)
    }

    companion object {
        private const val PROMPT_NAME = "whats_new_prompt_dialog"
    }
}

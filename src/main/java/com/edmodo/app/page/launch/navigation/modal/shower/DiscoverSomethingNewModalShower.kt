/*
 * Shows a one-time Discover prompt to any non-parent who has not seen it, as long as
 * ModalController has not been marked with HAS_MODAL_SHOW. Showing sets that mark and stores the
 * seen flag. The modal stays open until its listener calls showDone.
 */
package com.edmodo.app.page.launch.navigation.modal.shower

import androidx.fragment.app.FragmentActivity
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.Session
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.launch.navigation.modal.IModalShower
import com.edmodo.app.page.launch.navigation.modal.ModalController
import com.edmodo.app.page.launch.navigation.modal.Page
import com.edmodo.app.page.launch.navigation.prompt.PromptDialogFragment
import com.edmodo.app.util.ActivityStackUtil
import com.edmodo.library.core.kotlin.withIO

/**
 * Points teachers and students, once, to the Discover tab; the answer goes through
 * DiscoverSomethingNewListener.
 */
class DiscoverSomethingNewModalShower : IModalShower {

    override var isShowing = false

    override suspend fun prepare() {}

    override suspend fun isReadyShow(page: Page?): Boolean = withIO {
        !Session.isParent() && !SharedPref.get<Boolean>(SharedPrefKey.DISCOVER_SOMETHING_NEW_PROMPT_DIALOG) &&
            !ModalController.isMark(ModalController.HAS_MODAL_SHOW)
    }

    override suspend fun show() {
        // With no unfinished FragmentActivity on the stack it returns before any state changes, so
        // the prompt is still due the next time.
        val activity = ActivityStackUtil.firstOrNull { !it.isFinishing } as? FragmentActivity ?: return
        PromptDialogFragment.newInstance(PROMPT_NAME).apply {
            setTitle(Edmodo.getStringById(R.string.discover))
            setPositiveButton(Edmodo.getStringById(R.string.learn_more))
            setDismissOnRecreate(true)
            setPromptDialogEventListener(DiscoverSomethingNewListener(this@DiscoverSomethingNewModalShower))
        }.showOnResume(activity)
        isShowing = true
        // The mark keeps other modals that check HAS_MODAL_SHOW, such as the what's-new one, from
        // showing.
        ModalController.mark(ModalController.HAS_MODAL_SHOW)
        // The flag is stored as soon as the prompt is shown, so dismissing it without an answer
        // still counts as seen.
        withIO { SharedPref.set(SharedPrefKey.DISCOVER_SOMETHING_NEW_PROMPT_DIALOG, true) }
    }

    /**
     * Public so the listener this shower is given can end the modal.
     */
    fun showDone() {
        isShowing = false
        ModalController.onModalDone(this)
    }

    companion object {
        private const val PROMPT_NAME = "discover_something_new_prompt_dialog"
    }
}

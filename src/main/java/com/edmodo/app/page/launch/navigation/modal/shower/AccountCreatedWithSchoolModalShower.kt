/*
 * Decides whether teachers or students whose school is still pending should see a one-time
 * "account created" prompt, and shows it. The calls are meant to run in order: prepare, then
 * isReadyShow, then show. prepare starts a background school-info request only when either of two
 * preference flags is set. isReadyShow waits for that request, then checks the role, the flags and
 * isSchoolPending() again. show builds the prompt on the first activity that is not finishing.
 * Dismissing it either way calls showDone, which resets state and tells ModalController the modal
 * is done.
 */
package com.edmodo.app.page.launch.navigation.modal.shower

import androidx.fragment.app.FragmentActivity
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.Session
import com.edmodo.app.model.isSchoolPending
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.launch.navigation.modal.IModalShower
import com.edmodo.app.page.launch.navigation.modal.ModalController
import com.edmodo.app.page.launch.navigation.modal.Page
import com.edmodo.app.page.launch.navigation.prompt.PromptDialogFragment
import com.edmodo.app.page.launch.navigation.prompt.PromptDialogInterface
import com.edmodo.app.util.ActivityStackUtil
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.coroutines.Deferred

class AccountCreatedWithSchoolModalShower : IModalShower {
    override var isShowing: Boolean = false
    /**
     * Written by prepare and consumed by isReadyShow, which awaits it and then clears it, so a
     * later call does not wait on the same request again.
     */
    private var getUserProfileDeferred: Deferred<*>? = null

    override suspend fun prepare() {
        withIO {
            when {
                Session.isTeacher() || Session.isStudent() -> {
                    when {
                        SharedPref.get(SharedPrefKey.ACCOUNT_CREATED_WITH_SCHOOL_PROMPT_DIALOG) ||
                                SharedPref.get(SharedPrefKey.FINISH_ONBOARDING_BY_MOBILE_APP) -> {
                            // The request runs without blocking prepare. Its exceptions are
                            // swallowed inside the block, so the later await completes normally
                            // even when the call fails.
                            getUserProfileDeferred = asyncIO {
                                try {
                                    OneAPI.getService().getUserSchoolInfo(Session.getCurrentUserId())
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override suspend fun isReadyShow(page: Page?): Boolean {
        return withIO {
            // Awaiting first makes sure isSchoolPending() is evaluated only after the school-info
            // request has finished, or after it has failed silently.
            getUserProfileDeferred?.await()
            getUserProfileDeferred = null

            // The conditions are re-checked here because the role or flags may have changed since
            // prepare. For example, a student with only FINISH_ONBOARDING_BY_MOBILE_APP set and a
            // pending school gets true. With neither flag set, the result is false and school
            // status is never checked.
            when {
                Session.isTeacher() || Session.isStudent() -> {
                    when {
                        SharedPref.get(SharedPrefKey.ACCOUNT_CREATED_WITH_SCHOOL_PROMPT_DIALOG) ||
                                SharedPref.get(SharedPrefKey.FINISH_ONBOARDING_BY_MOBILE_APP) -> {
                            when {
                                isSchoolPending() -> true
                                else -> false
                            }
                        }
                        else -> false
                    }
                }
                else -> false
            }
        }
    }

    /**
     * If no non-finishing activity is a FragmentActivity, nothing is shown and isShowing stays
     * false.
     */
    override suspend fun show() {
        (ActivityStackUtil.firstOrNull { !it.isFinishing } as? FragmentActivity)?.let { activity ->
            val isTeacher = withIO { Session.isTeacher() }
            val userIdentity =
                    Edmodo.getStringById(when {
                        isTeacher -> R.string.teacher_lowercase
                        else -> R.string.student_lowercase
                    })

            val schoolName = Session.getCurrentUserPendingSchoolName()
            // Students get an empty string, so the third format argument of the message adds no
            // text for them.
            val contactAdminTips = when {
                isTeacher -> Edmodo.getStringById(R.string.contact_with_admin)
                else -> ""
            }

            PromptDialogFragment.newInstance(PROMPT_NAME,
                    R.layout.dialog_account_created_with_school).let { dialog ->
                dialog.setTitle(Edmodo.getStringById(R.string.account_has_been_created))
                dialog.setMessage(
                        Edmodo.getStringById(R.string.account_has_been_create_tips, userIdentity,
                                schoolName, contactAdminTips))
                dialog.setPositiveButton(Edmodo.getStringById(R.string.okay))
                dialog.setDismissOnRecreate(true)
                dialog.setPromptDialogEventListener(object :
                        PromptDialogInterface.DefaultPromptDialogEventListener {
                    override fun onPositiveClick(dialogInterface: PromptDialogInterface,
                                                 promptName: String?) {
                        dialogInterface.postponeDismiss(false)
                        showDone()
                    }

                    override fun onCancel(dialogInterface: PromptDialogInterface, promptName: String?) {
                        showDone()
                    }
                })
                dialog.showOnResume(activity)
                // This is set once the dialog has been handed to showOnResume, which may be before
                // it is actually visible.
                isShowing = true
            }
        }
    }

    /**
     * Both the positive button and cancel end here. Clearing
     * ACCOUNT_CREATED_WITH_SCHOOL_PROMPT_DIALOG stops that flag from triggering again, but
     * FINISH_ONBOARDING_BY_MOBILE_APP on its own can still make isReadyShow return true.
     */
    internal fun showDone() {
        launchUI {
            isShowing = false
            withIO { SharedPref.put(SharedPrefKey.ACCOUNT_CREATED_WITH_SCHOOL_PROMPT_DIALOG, false) }
            ModalController.onModalDone(this@AccountCreatedWithSchoolModalShower)
        }
    }

    companion object {
        const val PROMPT_NAME = "account_created_with_school_prompt_dialog"
        private const val SCHOOL_STATUS_PENDING = "pending"
    }
}

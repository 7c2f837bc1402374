/*
 * Opens the invite-parent screen for students covered by COPPA who are not in higher education and
 * have no linked parent account. prepare checks the prompt backoff and starts an asynchronous
 * fetch of the user's relationships. isReadyShow waits for that fetch and combines its result with
 * a ModalController mark. prepare has to run before isReadyShow, because otherwise there is
 * nothing to wait for and the flag stays false. show starts the activity and reports that it is
 * done.
 */
package com.edmodo.app.page.launch.navigation.modal.shower

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.launch.navigation.modal.IModalShower
import com.edmodo.app.page.launch.navigation.modal.ModalController
import com.edmodo.app.page.launch.navigation.modal.Page
import com.edmodo.app.page.parents.InviteParentActivity
import com.edmodo.app.util.ActivityStackUtil
import com.edmodo.app.util.UserPermissionUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.withIO
import kotlinx.coroutines.Deferred

/**
 * Shows the invite parent screen
 */
class InviteParentModalShower: IModalShower {

    companion object {
        private val KEY_HIGHER_EDUCATION = "higher_education"

    }

    override var isShowing = false

    private var relationshipDeferred: Deferred<Unit>? = null
    /**
     * This flag is false by default and only a fetch that completes sets it. A failed fetch or a
     * skipped prepare keeps the modal hidden.
     */
    private var isNotRelateParent = false

    override suspend fun prepare() = withIO {
        if (Session.isStudent() && Session.currentUserStartLevel != KEY_HIGHER_EDUCATION && UserPermissionUtil.isCoveredByCOPPA()) {
            val now = System.currentTimeMillis()
            val promptCount = getUserPromptCount()
            // The wait doubles with each prompt: 7 days when the count is 1, 14 when it is 2, and
            // 28 when it is 3. A count of 0 makes the user due immediately.
            val nextPrompt = if (promptCount > 0) {
                // Prompt user after 7, 14, 28, etc days
                getUserLastPromptedTime() + (7 * 86400000 * Math.pow(2.0, (promptCount - 1).toDouble())).toLong()
            } else now

            if (now >= nextPrompt) {
                relationshipDeferred = asyncIO {
                    try {
                        val result = OneAPI.getService().getRelationshipsPage(Session.currentUserId)
                        val data = result?.data
                        // A missing data list counts as having no parent, and so does a list with
                        // no PARENT family member.
                        isNotRelateParent = data == null || data.none {
                            it?.familyMember?.userType == User.TYPE_PARENT
                        }
                    } catch (e: Exception) {
                        LogUtil.e(e)
                    }
                }
            }
        }
    }

    override suspend fun isReadyShow(page: Page?): Boolean =
        withIO {
            relationshipDeferred?.await()
            // Clearing the deferred means later calls skip the wait and reuse the last flag value.
            relationshipDeferred = null

            // The modal is suppressed if some other modal has already set the "has_modal_show"
            // mark.
            isNotRelateParent && !ModalController.isMark("has_modal_show")
        }

    override suspend fun show() {
        val topActivity = ActivityStackUtil.firstOrNull { !it.isFinishing }
        if (topActivity != null) {
            topActivity.startActivity(InviteParentActivity.createIntent("existing_user_timer"))
            // onModalDone is reached only when an activity was found and the invite screen was
            // started.
            ModalController.onModalDone(this)
        }
    }

    private fun getUserPromptCount() = SharedPref.get<Int>(SharedPrefKey.INVITE_PARENT_PROMPT_COUNT)

    private fun getUserLastPromptedTime() = SharedPref.get<Long>(SharedPrefKey.INVITE_PARENT_LAST_PROMPT_TIME)
}

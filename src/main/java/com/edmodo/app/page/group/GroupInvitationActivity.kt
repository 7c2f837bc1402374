/*
 * Handles a group link. It reads an email, a group code and an invitation id from the intent, then
 * either joins the group by code or accepts the invitation, inside a UI coroutine. Both paths make
 * their network call on the IO dispatcher and end in one of two callbacks. Success posts a
 * classes-changed event and opens the joined group or the group list. Failure shows an error
 * toast. Either way the activity then finishes. The stored email is later used to prefill the
 * login screen.
 */
package com.edmodo.app.page.group

import android.content.Intent
import android.os.Bundle

import com.edmodo.androidlibrary.databinding.BlankFragmentActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.auth.AuthActivity
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

import kotlin.jvm.JvmStatic

class GroupInvitationActivity : BaseActivity<BlankFragmentActivityBinding>() {
    private var email: String? = null
    private var groupCode: String? = null
    /**
     * 0 is also what onCreate reads when the intent has no id extra.
     */
    private var groupInvitationId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        email = intent.getStringExtra(EXTRA_EMAIL)
        groupCode = intent.getStringExtra(EXTRA_GROUP_CODE)
        groupInvitationId = intent.getLongExtra(EXTRA_ID, 0)
        launchUI {
            // A group code takes priority: when one is present, the invitation id is not used.
            if (groupCode != null) {
                joinGroupRequest()
            } else groupInvitationId?.let { id ->
                acceptGroupInvitation(
                    id,
                    onSuccess = ::joinGroupSuccessCallback,
                    onFailure = ::joinGroupFailedCallback,
                )
            }
        }
    }

    /** Joins the group of the code the link carried. */
    private suspend fun joinGroupRequest() {
        try {
            // The membership returned by joinGroupByCode reaches the success callback, so that
            // group can be opened directly.
            joinGroupSuccessCallback(withIO { OneAPI.service.joinGroupByCode(groupCode) })
        } catch (e: NetworkError) {
            // Only NetworkError is caught; any other exception leaves the coroutine and the
            // activity is not finished here.
            joinGroupFailedCallback(e)
        }
    }

    /** Accepts the invitation [id]; the group is then among the user's groups. */
    private suspend fun acceptGroupInvitation(
        id: Long,
        onSuccess: (GroupMembership?) -> Unit,
        onFailure: (NetworkError) -> Unit
    ) {
        try {
            // The response is discarded, so success passes null and the user is sent to the group
            // list.
            withIO { OneAPI.service.updateGroupInvitation(id, true) }
            onSuccess(null)
        } catch (e: NetworkError) {
            onFailure(e)
        }
    }

    /** Opens the group joined, or the list of groups when it is not known, in place of this screen. */
    private fun joinGroupSuccessCallback(membership: GroupMembership?) {
        // The event is posted before the next screen starts, telling subscribers that the user's
        // classes changed.
        EventBusUtil.post(SubscribeEvent.ClassesChanged())
        startActivity(
            if (membership == null) NavigationTabActivity.createIntent()
            else dispatchGroupClassDetailIntent(this, membership.obtainMainType(), membership.classId, membership)
        )
        finish()
    }

    private fun joinGroupFailedCallback(error: NetworkError) {
        NetworkErrorHandler.showToast(error)
        finish()
    }

    override fun createBinding(): BlankFragmentActivityBinding {
        return BlankFragmentActivityBinding.inflate(layoutInflater)
    }

    override fun showLoginActivity() {
        // The email extra is added only when the link carried one.
        val intent = AuthActivity.createIntent(1)
        email?.let { intent.putExtra("default_email", it) }
        startActivity(intent)
    }

    companion object {
        private const val EXTRA_EMAIL = "email"
        private const val EXTRA_GROUP_CODE = "group_code"
        private const val EXTRA_ID = "id"

        /**
         * All three values are put into the intent even when null; onCreate reads a missing id
         * back as 0.
         */
        @JvmStatic fun createIntent(groupInvitationId: Long, email: String?, groupCode: String?): Intent {
            return Intent(Edmodo.instance, GroupInvitationActivity::class.java).apply {
                putExtra(EXTRA_EMAIL, email)
                putExtra(EXTRA_GROUP_CODE, groupCode)
                putExtra(EXTRA_ID, groupInvitationId)
            }
        }
    }
}

/*
 * Invites one email address into an institution group. It shows the group's institution name, or a
 * name generated from the group level when the institution name is absent. Send first validates
 * the address, then calls createGroupInvitations off the main thread. Success reports through a
 * toast and clears the field; a network failure reports through NetworkErrorHandler. The wait
 * indicator is hidden on both paths.
 */
package com.edmodo.app.page.group.enterprise

import android.content.Intent
import android.os.Bundle
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.EnterpriseInviteToGroupActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.todo.calendar.adapter.GroupGenerateHelper
import com.edmodo.app.util.StringUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * Invites someone into an institution's group by email; the screen names the institution (or the
 * kind of group) the group is listed in.
 */
class EnterpriseInviteToGroupActivity : BaseActivity<EnterpriseInviteToGroupActivityBinding>() {

    override fun createBinding() = EnterpriseInviteToGroupActivityBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
        setTitle(R.string.org_group_invite_to_group)
        // Example: a null institution extra with group level "school" shows GroupGenerateHelper's
        // name for that level.
        binding.tvInstitution.text = intent.getStringExtra(KEY_INSTITUTION_NAME)
            ?: GroupGenerateHelper.generateGroupLevelName(intent.getStringExtra(KEY_GROUP_LEVEL))
        // The text is trimmed before validation, so surrounding spaces do not fail the email
        // check.
        binding.btnSend.setOnClickListener { invite(binding.etEmail.text.toString().trim()) }
    }

    private fun invite(email: String) {
        // An invalid address only toasts and makes no request.
        if (!StringUtil.isEmail(email)) {
            ToastUtil.showShort(R.string.invalid_email_toast)
            return
        }
        launchUI {
            showWaitIndicator(false)
            try {
                // The request sends a single-item list. A missing group id extra reads as 0L.
                withIO { OneAPI.service.createGroupInvitations(intent.getLongExtra(KEY_GROUP_ID, 0L), listOf(email)) }
                ToastUtil.showShort(R.string.org_group_invitation_by_new_email, email)
                // The field is cleared only after the request returns without throwing; on failure
                // the typed address stays.
                binding.etEmail.text = null
            } catch (e: NetworkError) {
                NetworkErrorHandler.showToast(e)
            } finally {
                // Runs after success and failure alike, so the indicator never stays up.
                hideWaitIndicator()
            }
        }
    }

    companion object {
        private const val KEY_GROUP_ID = "group_id"
        private const val KEY_INSTITUTION_NAME = "institution_name"
        private const val KEY_GROUP_LEVEL = "group_level"

        @JvmStatic
        fun createIntent(groupId: Long, institutionName: String?, groupLevel: String): Intent =
            Intent(Edmodo.getInstance(), EnterpriseInviteToGroupActivity::class.java)
                .putExtra(KEY_GROUP_ID, groupId)
                .putExtra(KEY_INSTITUTION_NAME, institutionName)
                .putExtra(KEY_GROUP_LEVEL, groupLevel)
    }
}

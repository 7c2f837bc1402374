/*
 * Shows the invite options for an enterprise group and sends each choice to its follow-up screen,
 * using the invite data held by the base dialog. onViewCreated first sets which rows are visible
 * from the A/B flag and the admin status. It then attaches click handlers only to the rows left
 * visible. Each handler dismisses this dialog. Join code and join settings open another dialog
 * through showOnResume, copy link writes to the clipboard, and email invite starts an activity.
 */
package com.edmodo.app.page.group.enterprise

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.Util

class InviteToEnterpriseGroupDialogFragment : EnterpriseGroupInviteBaseDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.enterprise_group_invite_to_group_dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing invite data counts as non-admin, so the admin-only rows stay hidden.
        val isAdmin = inviteData?.isAdmin ?: false

        // AB TEST
        if (ABTestUtils.isOpenGroupInviteMembersEnable()) {
            // With the flag on, the join code row is admin-only and email invite replaces copy
            // link and join settings. With it off, join code and copy link always show, email
            // invite is hidden, and join settings is admin-only.
            requireView().findViewById<TextView>(R.id.tvJoinCode).visibility = if (isAdmin) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.tvCopyJoinLink).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvInviteByEmailName).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.clJoinSettings).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvJoinCode).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvCopyJoinLink).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvInviteByEmailName).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clJoinSettings).visibility =
                if (isAdmin) View.VISIBLE else View.GONE
        }
        // These checks read the visibility set above, so this must run after that block; hidden
        // rows never get a listener.
        if (requireView().findViewById<TextView>(R.id.tvJoinCode).visibility == View.VISIBLE) {
            requireView().findViewById<TextView>(R.id.tvJoinCode).setOnClickListener {
                dismissAllowingStateLoss()
                EnterpriseGroupJoinCodeDialogFragment.newInstance(inviteData).showOnResume(activity)
            }
        }

        if (requireView().findViewById<TextView>(R.id.tvCopyJoinLink).visibility == View.VISIBLE) {
            requireView().findViewById<TextView>(R.id.tvCopyJoinLink).setOnClickListener {
                dismissAllowingStateLoss()
                // Without invite data an empty string is copied, and the success toast is shown in
                // either case.
                Util.copyText(activity, null, inviteData?.joinLink ?: "")
                ToastUtil.showShort(R.string.copy_link_success)
            }
        }

        if (requireView().findViewById<ConstraintLayout>(R.id.clJoinSettings).visibility == View.VISIBLE) {
            requireView().findViewById<ConstraintLayout>(R.id.clJoinSettings).setOnClickListener {
                dismissAllowingStateLoss()
                EnterpriseGroupJoinSettingsDialogFragment.newInstance(inviteData, "invite").showOnResume(activity)
            }
            // The locked label appears only when data exists and isLocked is true; a null or false
            // value shows the automatic-join label.
            requireView().findViewById<TextView>(R.id.tvJoinSettingsSelectedOption).text =
                if (inviteData != null && inviteData?.isLocked == true) getString(R.string.org_group_join_settings_label) else getString(
                    R.string.org_group_join_settings_automatically_label
                )
        }

        if (requireView().findViewById<TextView>(R.id.tvInviteByEmailName).visibility == View.VISIBLE) {
            requireView().findViewById<TextView>(R.id.tvInviteByEmailName).setOnClickListener {
                // Without data the activity gets group id 0 and the level "private_type".
                runOnActivity { activity ->
                    ActivityUtil.startActivity(
                        activity,
                        EnterpriseInviteToGroupActivity.createIntent(
                            inviteData?.groupId ?: 0L,
                            inviteData?.institutionName,
                            inviteData?.groupLevel ?: "private_type"
                        )
                    )
                }
                // Unlike the other handlers, this one dismisses after starting the activity rather
                // than before.
                dismissAllowingStateLoss()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(inviteData: EnterpriseGroupInviteData?): InviteToEnterpriseGroupDialogFragment {
            return InviteToEnterpriseGroupDialogFragment().apply {
                // The invite data goes into the fragment arguments, which Android restores when it
                // recreates the fragment.
                arguments = saveArguments(inviteData)
            }
        }
    }
}

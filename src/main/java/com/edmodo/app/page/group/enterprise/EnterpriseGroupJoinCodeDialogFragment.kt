/*
 * Shows a group's join code in a dialog. It has copy buttons for the code and the join link and a
 * back arrow to the general invite dialog. For admins only, it also shows a row that opens join
 * settings. newInstance puts the invite data into the arguments with saveArguments, and the base
 * dialog supplies it as inviteData. Each navigation step dismisses this dialog before showing the
 * next one with the same invite data, so invite dialogs replace one another.
 */
package com.edmodo.app.page.group.enterprise

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.edmodo.androidlibrary.R
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.Util

class EnterpriseGroupJoinCodeDialogFragment : EnterpriseGroupInviteBaseDialogFragment() {

  override fun getLayoutId(): Int = R.layout.enterprise_group_join_code_dialog

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val tvContent = view.findViewById<TextView>(R.id.tvJoinCodeContent)
    tvContent.text = inviteData?.joinCode

    requireView().findViewById<ImageView>(R.id.ivJoinCodeBack).setOnClickListener {
      // Dismissing before showing the next dialog leaves only one invite dialog on screen.
      dismissAllowingStateLoss()
      InviteToEnterpriseGroupDialogFragment.newInstance(inviteData).showOnResume(activity)
    }

    requireView().findViewById<ImageView>(R.id.ivCopyCode).setOnClickListener {
      activity?.let { ctx ->
        val code = inviteData?.joinCode.orEmpty()
        Util.copyText(ctx, null, code)
        ToastUtil.showShort(R.string.copy_success)
      }
    }

    requireView().findViewById<TextView>(R.id.tvCopyJoinLink).setOnClickListener {
      val code = inviteData?.joinLink.orEmpty()
      Util.copyText(activity, null, code)
      ToastUtil.showShort(R.string.copy_link_success)
    }

    requireView().findViewById<ConstraintLayout>(R.id.clJoinSettings).visibility =
      if (inviteData?.isAdmin == true) View.VISIBLE else View.GONE
    // The click handler and the selected-option label are set only when the row is visible, which
    // happens only for admins.
    if (requireView().findViewById<ConstraintLayout>(R.id.clJoinSettings).visibility == View.VISIBLE) {
      requireView().findViewById<ConstraintLayout>(R.id.clJoinSettings).setOnClickListener {
        dismissAllowingStateLoss()
        EnterpriseGroupJoinSettingsDialogFragment.newInstance(inviteData, "join_code").showOnResume(activity)
      }
      // A locked group shows the join-settings label, and an unlocked group shows the
      // automatic-join label.
      requireView().findViewById<TextView>(R.id.tvJoinSettingsSelectedOption).text = if (inviteData?.isLocked == true) {
        getString(R.string.org_group_join_settings_label)
      } else {
        getString(R.string.org_group_join_settings_automatically_label)
      }
    }
  }

  companion object {
    @JvmStatic
    fun newInstance(inviteData: EnterpriseGroupInviteData?): EnterpriseGroupJoinCodeDialogFragment {
      val fragment = EnterpriseGroupJoinCodeDialogFragment()
      // The invite data goes in the fragment arguments, which Android keeps when it recreates the
      // fragment.
      fragment.arguments = saveArguments(inviteData)
      return fragment
    }
  }
}

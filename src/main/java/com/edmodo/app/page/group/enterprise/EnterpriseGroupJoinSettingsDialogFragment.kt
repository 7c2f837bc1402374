/*
 * Lets the user choose between auto-approved and approval-required joining for a group, and toggle
 * whether outside users may join. onCreate restores the return-dialog marker and copies the lock
 * and open-join flags from inviteData; onViewCreated wires the controls and draws that state. Each
 * change redraws the control at once, calls the service on the IO dispatcher, and on success
 * stores the new flag in both the field and inviteData, posts an event, dismisses and reopens the
 * dialog it came from. The finally block redraws from the stored field, so a failed request puts
 * the control back to its old state.
 */
package com.edmodo.app.page.group.enterprise

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.todo.calendar.adapter.GroupGenerateHelper
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class EnterpriseGroupJoinSettingsDialogFragment: EnterpriseGroupInviteBaseDialogFragment() {

    companion object {

        /**
         * Adds the return-dialog marker to the bundle that the base class builds from the invite
         * data.
         */
        fun newInstance(inviteData: EnterpriseGroupInviteData?, lastPopupDialog: String?): EnterpriseGroupJoinSettingsDialogFragment {
            val dialog = EnterpriseGroupJoinSettingsDialogFragment()

            val arg = EnterpriseGroupInviteBaseDialogFragment.saveArguments(inviteData)
            arg.putString(ORG_GROUP_LAST_POPUP_DIALOG, lastPopupDialog)

            dialog.arguments = arg
            return dialog
        }

        const val ORG_GROUP_LAST_POPUP_DIALOG = "org_group_last_popup_dialog"

        /**
         * Only the join-code value is compared; any other marker, including null, leads back to
         * the invite dialog.
         */
        const val LAST_POPUP_DIALOG_JOIN_CODE = "join_code"
        const val LAST_POPUP_DIALOG_INVITE = "invite"
    }

    /**
     * Only this field is written in onSaveInstanceState; the two flags below are re-read from
     * inviteData whenever the dialog is recreated.
     */
    private var mLastPopupDialog: String? = null

    private var mIsLocked = false

    private var mCanAnyoneJoin = false

    override fun getLayoutId(): Int {
        return R.layout.enterprise_group_join_settings_dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (savedInstanceState ?: arguments)?.run {
            // A saved state bundle wins over the original arguments; if both are null, nothing is
            // read and both flags stay false.
            mLastPopupDialog = getString(ORG_GROUP_LAST_POPUP_DIALOG)
            // Both flags come from inviteData rather than from the bundle; a null inviteData makes
            // each false.
            mIsLocked = inviteData?.isLocked ?: false
            mCanAnyoneJoin = inviteData?.canAnyoneJoin ?: false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(ORG_GROUP_LAST_POPUP_DIALOG, mLastPopupDialog)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back only closes this dialog and reopens the one named by the marker, without sending
        // any request.
        requireView().findViewById<ImageView>(R.id.ivJoinSettingsBack).setOnClickListener {
            dismissAllowingStateLoss()
            if (LAST_POPUP_DIALOG_JOIN_CODE == mLastPopupDialog) {
                EnterpriseGroupJoinCodeDialogFragment.newInstance(inviteData)
                    .showOnResume(activity)
            } else {
                InviteToEnterpriseGroupDialogFragment.newInstance(inviteData)
                    .showOnResume(activity)
            }
        }

        requireView().findViewById<TextView>(R.id.tvAutoApproved).setOnClickListener {
            // Tapping the option that is already selected does nothing, so no request is sent for
            // an unchanged state.
            if (mIsLocked) {
                lockCode(false)
            }
        }
        requireView().findViewById<TextView>(R.id.tvRequireApproved).setOnClickListener {
            if (!mIsLocked) {
                lockCode(true)
            }
        }

        updateLockedStatus(mIsLocked)

        requireView().findViewById<TextView>(R.id.tvAllowOutsideJoin).also {
            // The label embeds the group level name built from inviteData's groupLevel, which may
            // be null.
            it.text = getString(R.string.org_group_join_settings_allow_outside_join, GroupGenerateHelper.generateGroupLevelName(inviteData?.groupLevel))
        }

        requireView().findViewById<TextView>(R.id.tvAllowOutsideJoin).setOnClickListener {
            // Requests the inverse of the confirmed flag rather than of what the checkbox
            // currently shows.
            canAnyoneJoin(!mCanAnyoneJoin)
        }

        updateAnyoneCanJoin(mCanAnyoneJoin)
    }
    private fun updateLockedStatus(isLocked: Boolean) {
        if (isLocked) {
            requireView().findViewById<TextView>(R.id.tvRequireApproved).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_blue_checked, 0, 0, 0)
            requireView().findViewById<TextView>(R.id.tvAutoApproved).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_unchecked, 0, 0, 0)
        } else {
            requireView().findViewById<TextView>(R.id.tvRequireApproved).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_unchecked, 0, 0, 0)
            requireView().findViewById<TextView>(R.id.tvAutoApproved).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_blue_checked, 0, 0, 0)
        }
    }

    private fun updateAnyoneCanJoin(anyoneCanJoin: Boolean) {
        if (anyoneCanJoin) {
            requireView().findViewById<TextView>(R.id.tvAllowOutsideJoin).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_checkbox_blue_checked, 0, 0, 0)
        } else {
            requireView().findViewById<TextView>(R.id.tvAllowOutsideJoin).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_checkbox_blue_uncheck, 0, 0, 0)
        }
    }

    /**
     * Mirrors lockCode for the open-join flag, but shows no success toast and uses the shared
     * handler for errors.
     */
    private fun canAnyoneJoin(anyoneCanJoin: Boolean) {
        launchUI {
            try {
                updateAnyoneCanJoin(anyoneCanJoin)
                showWaitIndicator(false)
                withIO {
                    // With a null inviteData the request is sent for group id 0.
                    OneAPI.getService().updateOpenGroupAnyoneCanJoin(inviteData?.groupId ?: 0, anyoneCanJoin)
                }

                // The field changes only after the request returns, so a failure leaves it holding
                // the old value for the finally block.
                mCanAnyoneJoin = anyoneCanJoin
                inviteData?.canAnyoneJoin = anyoneCanJoin
                EventBusUtil.post(SubscribeEvent.GroupAnyoneCanJoinChanged(anyoneCanJoin))

                dismissAllowingStateLoss()
                if (LAST_POPUP_DIALOG_JOIN_CODE == mLastPopupDialog) {
                    EnterpriseGroupJoinCodeDialogFragment.newInstance(inviteData)
                        .showOnResume(activity)
                } else {
                    InviteToEnterpriseGroupDialogFragment.newInstance(inviteData)
                        .showOnResume(activity)
                }

            } catch (ex: NetworkError) {
                // Only NetworkError is caught here; other exceptions pass through, but the finally
                // block still runs first.
                NetworkErrorHandler.showToast(ex)
            } finally {
                hideWaitIndicator()
                // For example, if mCanAnyoneJoin is false, a tap shows the checkbox checked; if
                // the request then fails, this line redraws it unchecked.
                updateAnyoneCanJoin(mCanAnyoneJoin)
            }
        }
    }

    /**
     * Flips the approval mode, sending locked = true for require-approval and false for
     * auto-approve.
     */
    private fun lockCode(lock: Boolean) {
        launchUI {
            try {
                updateLockedStatus(lock)
                showWaitIndicator(false)
                withIO {
                    OneAPI.getService().updateGroupStatus(inviteData?.groupId ?: 0, locked = lock)
                }

                mIsLocked = lock
                inviteData?.isLocked = lock
                ToastUtil.showShort(if (lock)R.string.lock_group_success else R.string.unlock_group_success)
                EventBusUtil.post(SubscribeEvent.GroupLockChanged(lock))
                dismissAllowingStateLoss()
                if (LAST_POPUP_DIALOG_JOIN_CODE == mLastPopupDialog) {
                    EnterpriseGroupJoinCodeDialogFragment.newInstance(inviteData)
                        .showOnResume(activity)
                } else {
                    InviteToEnterpriseGroupDialogFragment.newInstance(inviteData)
                        .showOnResume(activity)
                }

            } catch (ex: NetworkError) {
                // The error toast picks its text from the requested state and not from the error
                // itself.
                if (lock) {
                    ToastUtil.showShort(R.string.lock_group_error)
                } else {
                    ToastUtil.showShort(R.string.unlock_group_error)
                }
            } finally {
                hideWaitIndicator()
                // Brings the radio pair back in line with the confirmed mIsLocked, which reverts
                // the optimistic redraw after a failure.
                updateLockedStatus(mIsLocked)
            }
        }
    }
}

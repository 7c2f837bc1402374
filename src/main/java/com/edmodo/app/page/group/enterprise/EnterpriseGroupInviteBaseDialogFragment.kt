/*
 * A base for invite dialogs that share one parcelable EnterpriseGroupInviteData. saveArguments
 * builds the Bundle a caller sets as a dialog's arguments, and inviteData reads it back; each
 * subclass supplies only its layout.
 */
package com.edmodo.app.page.group.enterprise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.edmodo.app.base.ShowOnResumeDialogFragment

/**
 * Base of the dialogs inviting people to a group: each shows its layout for the group's invite
 * data, which the dialogs hand on to one another (a change made in one shows in the next).
 */
abstract class EnterpriseGroupInviteBaseDialogFragment : ShowOnResumeDialogFragment() {

    /**
     * Read once on first access, then kept for the dialog's lifetime; null when there are no
     * arguments or the key is absent.
     */
    protected val inviteData: EnterpriseGroupInviteData? by lazy {
        arguments?.getParcelable<EnterpriseGroupInviteData>(KEY_INVITE_DATA)
    }

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getLayoutId(), container, false)

    companion object {
        private const val KEY_INVITE_DATA = "invite_data"

        @JvmStatic
        fun saveArguments(inviteData: EnterpriseGroupInviteData?) = Bundle().apply {
            putParcelable(KEY_INVITE_DATA, inviteData)
        }
    }
}

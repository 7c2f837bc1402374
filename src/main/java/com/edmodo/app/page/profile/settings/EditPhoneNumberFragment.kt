/*
 * onViewCreated wires the edit button and then loads the number. The change page is started for a
 * result under a private request code, and onActivityResult reloads only when that result is
 * RESULT_OK. Each load replaces the shown text with the server's current primary number.
 */
package com.edmodo.app.page.profile.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.page.auth.ChangePhoneNumberActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * The account's main phone number as the server has it; the edit button opens the change-number
 * page, and the number is read again after a change.
 */
class EditPhoneNumberFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_edit_phone_number

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnEditPhoneNumber).setOnClickListener {
            ActivityUtil.startActivityForResult(this, ChangePhoneNumberActivity.createIntent(false), REQUEST_CHANGE_NUMBER)
        }
        refreshData()
    }

    override fun refreshData() {
        launchUI {
            try {
                // The first entry marked primary wins; a null list, null entries or no primary
                // entry all leave primary null.
                val primary = withIO { fetchUserMobileNumbers() }?.firstOrNull { it?.isPrimary == true }
                // The national format is used first and the raw number is the fallback; with no
                // primary number the text is cleared.
                view?.findViewById<TextView>(R.id.tvPhoneNumber)?.text =
                    primary?.validatedMobileNumber?.let { it.nationalFormat ?: it.phoneNumber }
            } catch (e: NetworkError) {
                NetworkErrorHandler.showToast(e)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CHANGE_NUMBER) {
            // A cancelled change leaves the shown number as it is, while other request codes go to
            // the base class.
            if (resultCode == Activity.RESULT_OK) refreshData()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        private const val REQUEST_CHANGE_NUMBER = 207

        @JvmStatic
        fun newInstance() = EditPhoneNumberFragment()
    }
}

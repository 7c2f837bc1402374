/*
 * Sets up the shared password form from BasePasswordActivity so the signed-in user can change
 * their own password. It shows the current-password field and sets the title, hints and button
 * label, and a button click submits through makeChangePasswordRequest with the current user's id.
 * The base class then calls changePasswordSuccess or changePasswordError. Both show a toast, and
 * success also posts a ResetPasswordChanged event.
 */
package com.edmodo.app.page.profile.settings

import android.os.Bundle
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityChangePasswordBinding
import com.edmodo.app.model.Session
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent

class ChangeParentPasswordActivity: BasePasswordActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.tvTitle.text = getString(R.string.reset_my_password)

        binding.currentPassword.visibility = View.VISIBLE

        binding.currentPassword.hint = getString(R.string.current_password_hint)
        binding.newPassword.hint = getString(R.string.new_password_hint)
        binding.confirmPassword.hint = getString(R.string.confirm_password_hint)

        binding.changePasswordButton.text = getString(R.string.password_submit_button)

        binding.changePasswordButton.setOnClickListener {
            makeChangePasswordRequest(Session.getCurrentUserId())
        }
    }

    override fun changePasswordSuccess() {
        ToastUtil.showShort(R.string.change_password_success_toast)

        // Notify any listeners the password has changed
        EventBusUtil.post(SubscribeEvent.ResetPasswordChanged())
    }

    /**
     * Any error the base class reports is shown to the user as a wrong current password.
     */
    override fun changePasswordError() {
        ToastUtil.showShort(R.string.wrong_current_password_toast)
    }
}

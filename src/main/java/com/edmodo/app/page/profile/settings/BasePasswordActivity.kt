/*
 * Base screen for changing a password: it inflates the change-password layout, sets the new and
 * repeat hints, and checks the fields before calling the change-password API off the main thread.
 * Subclasses call makeChangePasswordRequest with the user ID and supply the success and error
 * hooks.
 */
package com.edmodo.app.page.profile.settings

import android.os.Bundle
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityChangePasswordBinding
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

abstract class BasePasswordActivity
    : BaseActivity<ActivityChangePasswordBinding>() {

    protected override fun createBinding(): ActivityChangePasswordBinding {
        return ActivityChangePasswordBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBackButton()
        binding.run {
            newPassword.hint = getString(R.string.new_password)
            confirmPassword.hint = getString(R.string.repeat_password)
        }
    }

    // Checks run in order, empty or mismatched passwords first and then length, so a matching pair
    // such as abc12 gets only the length toast. A blank current password is sent as null.
    protected fun makeChangePasswordRequest(userId: Long) {
        val currentPassword = binding.currentPassword.text?.toString()?.takeIf(String::isNotBlank)
        val password = binding.newPassword.text?.toString()
        val confirmPassword = binding.confirmPassword.text?.toString()

        if (password.isNullOrEmpty() || password != confirmPassword) {
            ToastUtil.showShort(R.string.confirm_password_toast)
        } else {
            when (password.length < MINIMUM_PASSWORD_LENGTH) {
                true -> ToastUtil.showShort(R.string.password_doesnot_meet_length_criteria)
                false -> {
                    launchUI {
                        binding.changePasswordButton.showProgressIndicator(true)
                        // The button shows progress while the request runs and finally clears it
                        // after success or failure. Only NetworkError reaches changePasswordError,
                        // and on success the hook runs before the screen closes.
                        try {
                            withIO { OneAPI.service.changePassword(userId, currentPassword, password) }
                            changePasswordSuccess()
                            finish()
                        } catch (e: NetworkError) {
                            changePasswordError()
                        } finally {
                            binding.changePasswordButton.showProgressIndicator(false)
                        }
                    }
                }
            }
        }
    }

    protected abstract fun changePasswordSuccess()

    protected abstract fun changePasswordError()

    companion object {
        private const val MINIMUM_PASSWORD_LENGTH = 6
    }
}

/*
 * Reuses BasePasswordActivity's password screen to set a new password for a student passed in the
 * intent. It hides the current-password field, relabels the inputs and the button, and on tap
 * sends a change request for the student's id. A toast then reports success or failure.
 */
package com.edmodo.app.page.profile.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityChangePasswordBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.util.ToastUtil
import kotlin.jvm.JvmStatic

class ResetStudentPasswordActivity : BasePasswordActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        ActivityExtension.showBackButton(this)

        val student = intent.getParcelableExtra<User>(EXTRA_STUDENT)
        // Without a student extra, the username falls back to an empty string and the id to 0, and
        // that id is still sent with the request.
        val username = student?.username ?: ""
        val userId = student?.id ?: 0L

        binding.tvTitle.setText(
            getString(R.string.kids_reset_password_title, username)
        )

        binding.textInputLayoutCurrent.visibility = View.GONE
        binding.newPassword.hint = getString(R.string.new_password)
        binding.confirmPassword.hint = getString(R.string.repeat_password)
        binding.changePasswordButton.text = getString(R.string.password_submit_button)

        binding.changePasswordButton.setOnClickListener(View.OnClickListener {
            makeChangePasswordRequest(userId)
        })
    }

    override fun changePasswordSuccess() {

        ToastUtil.showShort(R.string.change_password_success_toast)
    }

    override fun changePasswordError() {

        ToastUtil.showShort(R.string.kids_password_not_set)
    }

    companion object {

        private const val EXTRA_STUDENT = "student"

        @JvmStatic
        fun createIntent(student: User): Intent {

            val intent = Intent(Edmodo.getInstance(), ResetStudentPasswordActivity::class.java)
            // The User goes in as a Parcelable and is read back with getParcelableExtra under the
            // same key.
            intent.putExtra(EXTRA_STUDENT, student)
            return intent
        }
    }
}

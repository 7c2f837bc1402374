/*
 * Collects a first and last name, prefilled from the arguments, and saves both with one
 * updateUserInfo request before handing the returned User to the host activity. newInstance stores
 * the user id and the initial names in the arguments. onViewCreated reads them and enables Next
 * only while both fields hold non-blank text. A tap sends the trimmed names. A network failure
 * shows a toast and leaves the user on this step.
 */
package com.edmodo.app.page.auth.step

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.withIO

/**
 * Onboarding step where the user completes their first and last name, filled with what the
 * account has; Next saves both.
 */
class NameInputFragment : BaseFragment() {

    interface NameInputFragmentListener {
        /** The names are saved; response is the updated user. */
        fun onNameInputComplete(response: User?)
    }

    private var listener: NameInputFragmentListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host activity does not implement the listener; the save still happens, but
        // no one is told.
        listener = context as? NameInputFragmentListener
    }

    override fun getLayoutId(): Int = R.layout.fragment_auth_input_step

    override fun getTitle(): CharSequence = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        val etFirstName = view.findViewById<EditText>(R.id.etFirstField)
        val etLastName = view.findViewById<EditText>(R.id.etSecondField)
        val btnNext = view.findViewById<ProgressTextButton>(R.id.btnNext)
        // Only on first creation: after recreation the EditTexts restore the user's own edits,
        // which the argument values would otherwise overwrite.
        if (savedInstanceState == null) {
            etFirstName.setText(args.getString(KEY_FIRST_NAME))
            etLastName.setText(args.getString(KEY_LAST_NAME))
        }
        etFirstName.hint = "First name"
        etLastName.hint = "Last name"
        // Blank means empty or whitespace only, so a field holding "  " keeps Next disabled; the
        // same check runs after every edit of either field.
        val updateButton = { btnNext.isEnabled = !etFirstName.text.isNullOrBlank() && !etLastName.text.isNullOrBlank() }
        etFirstName.doAfterTextChanged { updateButton() }
        etLastName.doAfterTextChanged { updateButton() }
        // Called once directly so the button matches prefilled text before any edit happens.
        updateButton()
        btnNext.setText(R.string.next)
        btnNext.setOnClickListener(2000L) {
            btnNext.showProgressIndicator(true)
            launchUI {
                try {
                    val user = withIO {
                        // Both names are trimmed, so " Ann " is saved as "Ann"; the user id comes
                        // from the fragment arguments.
                        OneAPI.service.updateUserInfo(
                            firstName = etFirstName.text.toString().trim(),
                            lastName = etLastName.text.toString().trim(),
                            id = args.getLong(KEY_USER_ID),
                        )
                    }
                    // The listener receives whatever updateUserInfo returned, which may be null.
                    listener?.onNameInputComplete(user)
                } catch (e: NetworkError) {
                    NetworkErrorHandler.showToast(e)
                } finally {
                    // Also runs after success, once the listener has already been told.
                    btnNext.showProgressIndicator(false)
                }
            }
        }
    }

    companion object {
        private const val KEY_USER_ID = "user_id"
        private const val KEY_FIRST_NAME = "first_name"
        private const val KEY_LAST_NAME = "last_name"

        /** Every user type completes the same two names. */
        @JvmStatic
        fun newInstance(@Suppress("UNUSED_PARAMETER") userType: Int, userId: Long, firstName: String?, lastName: String?): NameInputFragment =
            NameInputFragment().applyArguments {
                // These three keys are what onViewCreated reads back through requireArguments.
                putLong(KEY_USER_ID, userId)
                putString(KEY_FIRST_NAME, firstName)
                putString(KEY_LAST_NAME, lastName)
            }
    }
}

/*
 * Lets a parent link a student or a class to their account, using one form that switches between a
 * parent code, a student username and password, or a class code. Two state values, isAddChild and
 * mAddChildMethod, decide which fields adjustAllViews shows. Text links toggle them, onCreate
 * restores them from saved state or arguments, and onSaveInstanceState writes them back. The
 * verify button calls sendRequest, which checks the fields and then runs addStudent or addClass.
 * Those do the network call on an IO context and then call the host's AddChildListener on success,
 * or show a toast on a NetworkError.
 */
package com.edmodo.app.page.parents

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import androidx.core.view.isVisible
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.auth.step.GoPrivacyPolicyListener
import com.edmodo.app.page.auth.step.NewEditTextFragment
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.base.TextWatcherAdapter
import com.edmodo.library.core.kotlin.AntiShakeClickListener
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.getColor
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.synthetic.main.fragment_add_child.*

/**
 * add students or classes
 */
class AddChildFragment : NewEditTextFragment() {

    // Only controls whether buttonLogin is visible; it is read from the "key_from_main" argument
    // that newInstance sets.
    private var mFromMain = false

    // Holds the layout's own visibility-toggle drawable, so PasswordTextWatcher can put it back
    // after it clears it for a short password.
    private var mToggeleDrawable: Drawable? = null

    // Written only by PasswordTextWatcher and read by areFieldsComplete; true once the password
    // has at least MIN_PASSWORD_LENGTH characters.
    private var mPasswordValid = false

    // Holds ADD_CHILD_BY_PARENT_CODE or ADD_CHILD_BY_CREDENTIALS; it only affects the views and
    // requests while isAddChild is true.
    private var mAddChildMethod = ADD_CHILD_BY_PARENT_CODE

    // true shows the add-student form and false shows the add-class form.
    private var isAddChild = true

    // Stays null if the host does not implement AddChildListener, and then every mCallback call in
    // this class does nothing.
    private var mCallback: AddChildListener? = null

    override fun getLayoutId(): Int = R.layout.fragment_add_child

    // The host activity implements this; onLoadWebView, which the tip link calls, comes from
    // GoPrivacyPolicyListener.
    interface AddChildListener : GoPrivacyPolicyListener {
        fun onBackToLoginPage()

        fun onAddClassSuccess(clazzName: String?)

        fun onAddChildSuccess(firstName: String?)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement the interface is only logged, so the fragment still shows
        // but cannot report results.
        if (context is AddChildListener) {
            mCallback = context
        } else {
            ExceptionLogUtil.log(ClassCastException(context.toString() + " must implement the QuizQuestionBaseFragmentListener"))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        edittextChildPassword.addTextChangedListener(PasswordTextWatcher())

        // Captured here, before the password watcher can set the drawable to null.
        mToggeleDrawable = textInputLayoutPassword.passwordVisibilityToggleDrawable

        // make the parent code text in the tip a clickable link that opens a webview
        val parentCodeLinkText = getString(R.string.parent_code)
        tvParentCodeTip?.text = LinkUtil.linkifyString(
            getString(R.string.parent_code_tip, parentCodeLinkText),
            LinkifiedText(
                parentCodeLinkText,
                R.color.blue_gray4,
                false,
                true,
                AntiShakeClickListener(2000L) {
                    mCallback?.onLoadWebView(3)
                }
            )
        )
        // Without LinkMovementMethod the linked span would be drawn but taps on it would not reach
        // its click listener.
        tvParentCodeTip?.movementMethod = LinkMovementMethod.getInstance()

        textviewAddOther?.setOnClickListener {
            // Switching between student and class mode leaves mAddChildMethod unchanged, so going
            // back to the student form restores the method used last.
            isAddChild = !isAddChild
            adjustAllViews()
        }

        textviewAnotherWay?.setOnClickListener {
            // Flips the method: from parent code it goes to credentials, and from any other value
            // it goes back to parent code.
            mAddChildMethod = if (mAddChildMethod == ADD_CHILD_BY_PARENT_CODE) {
                ADD_CHILD_BY_CREDENTIALS
            } else {
                ADD_CHILD_BY_PARENT_CODE
            }
            adjustAllViews()
        }

        buttonVerify?.setOnClickListener {
            // Shown at once; sendRequest hides it again if the fields are incomplete.
            buttonVerify?.showProgressIndicator(true)
            sendRequest()
        }

        buttonLogin?.isVisible = mFromMain
        buttonLogin?.setOnClickListener {
            mCallback?.onBackToLoginPage()
        }

        // Applies the state that onCreate restored to the freshly created views.
        adjustAllViews()
    }

    // Clears all four inputs before showing the current mode's fields, so switching modes discards
    // typed text. Clearing the password also fires PasswordTextWatcher, which sets mPasswordValid
    // to false.
    private fun adjustAllViews() {
        edittextChildPassword?.setText("")
        edittextChildUsername?.setText("")
        edittextParentCode?.setText("")
        edittextClassCode?.setText("")
        if (isAddChild) {
            textViewTitle?.setText(R.string.add_student)
            buttonVerify?.setText(R.string.add_student)
            textviewAnotherWay?.visibility = View.VISIBLE
            textviewAddOther?.setText(R.string.add_class)
            edittextClassCode?.visibility = View.GONE
            when (mAddChildMethod) {
                ADD_CHILD_BY_PARENT_CODE -> {
                    edittextParentCode?.visibility = View.VISIBLE
                    edittextChildUsername?.visibility = View.GONE
                    textInputLayoutPassword?.visibility = View.GONE
                    textviewAnotherWay?.text = getString(R.string.use_edmodo_credentials)
                }
                ADD_CHILD_BY_CREDENTIALS -> {
                    edittextParentCode?.visibility = View.GONE
                    edittextChildUsername?.visibility = View.VISIBLE
                    textInputLayoutPassword?.visibility = View.VISIBLE
                    textviewAnotherWay?.text = getString(R.string.use_parent_code)
                }
                else -> {
                    // A method value that matches neither constant gets the parent-code layout,
                    // but mAddChildMethod itself keeps that value.
                    edittextParentCode?.visibility = View.VISIBLE
                    edittextChildUsername?.visibility = View.GONE
                    textInputLayoutPassword?.visibility = View.GONE
                    textviewAnotherWay?.text = getString(R.string.use_edmodo_credentials)
                }
            }
        } else {
            // Class mode hides the method switch, because classes are added only by class code.
            textViewTitle?.setText(R.string.add_class)
            buttonVerify?.setText(R.string.add_class)
            textviewAddOther?.setText(R.string.add_student)
            edittextClassCode?.visibility = View.VISIBLE
            edittextParentCode?.visibility = View.GONE
            edittextChildUsername?.visibility = View.GONE
            textInputLayoutPassword?.visibility = View.GONE
            textviewAnotherWay?.visibility = View.GONE
        }
    }

    // True if any one path is filled: a parent code, or a username with a valid password, or a
    // class code. For example, an empty parent code, username "sam" and a 3-character password
    // fall through to the class-code check and give false when that field is empty. The current
    // mode is not checked, and fields hidden by adjustAllViews were cleared there.
    private fun areFieldsComplete(): Boolean = if (edittextParentCode?.text.isNullOrEmpty()) {
        if (edittextChildUsername?.text.isNullOrEmpty() || !mPasswordValid) {
            !edittextClassCode?.text.isNullOrEmpty()
        } else {
            true
        }
    } else {
        true
    }

    // Used as an if-expression; both branches return Unit.
    private fun sendRequest() = if (areFieldsComplete()) {
        DeviceUtil.hideVirtualKeyboard(
            context, if (isAddChild) {
                edittextClassCode
            } else {
                if (mAddChildMethod == ADD_CHILD_BY_PARENT_CODE) {
                    edittextParentCode
                } else {
                    edittextChildPassword
                }
            }
        )
        buttonVerify?.showProgressIndicator(true)
        // All three values are passed on, and addStudent picks which ones to send from
        // mAddChildMethod.
        if (isAddChild) {
            addStudent(
                edittextChildUsername?.text?.toString(),
                edittextChildPassword?.text?.toString(),
                edittextParentCode?.text?.toString()
            )
        } else {
            addClass(edittextClassCode?.text.toString())
        }
    } else {
        buttonVerify?.showProgressIndicator(false)
        ToastUtil.showShort(R.string.fill_in_all_fields)
    }

    /**
     * add students by parent code or by credentials
     */
    private fun addStudent(username: String?, password: String?, parentCode: String?) {
        // The request runs inside withIO, and the code after it (progress, callback, toasts) runs
        // in the launchUI scope.
        launchUI {
            try {
                val response = withIO {
                    if (mAddChildMethod == ADD_CHILD_BY_PARENT_CODE) {
                        OneAPI.getService().createRelationship(parentCode = parentCode)
                    } else {
                        OneAPI.getService().createRelationship(username, password)
                    }
                }
                buttonVerify?.showProgressIndicator(false)
                // A null response passes a null first name to the host.
                mCallback?.onAddChildSuccess(response?.student?.firstName)
            } catch (e: NetworkError) {
                buttonVerify?.showProgressIndicator(false)
                if (mAddChildMethod == ADD_CHILD_BY_PARENT_CODE) {
                    // For the parent-code method, status 409 shows the already-connected message,
                    // 429 the too-many-attempts message, and any other status the invalid-code
                    // message. A credentials failure always shows one message whatever the status.
                    when (e.statusCode) {
                        409 -> {
                            ToastUtil.showShort(R.string.input_parent_code_already_connect)
                        }
                        429 -> {
                            ToastUtil.showShort(R.string.input_parent_code_many_attempts)
                        }
                        else -> {
                            ToastUtil.showShort(R.string.input_parent_code_is_invalid)
                        }
                    }
                } else {
                    ToastUtil.showShort(R.string.invalid_username_and_password)
                }
            }
        }
    }

    /**
     * add classes against class code
     */
    private fun addClass(classCode: String) {
        // Unlike addStudent, this hides the progress indicator in finally, so it also happens on
        // success and when another exception propagates.
        launchUI {
            try {
                val response = withIO {
                    // Links the class to the user returned by Session.getCurrentUserId().
                    OneAPI.getService().createParentAssociation(Session.getCurrentUserId(), classCode)
                }
                mCallback?.onAddClassSuccess(response?.streamSourceName)
            } catch (e: NetworkError) {
                // Status 409 reuses the invalid-code message, and any other status shows the
                // general error.
                if (e.statusCode == 409) {
                    ToastUtil.showShort(R.string.input_parent_code_is_invalid)
                } else {
                    ToastUtil.showShort(R.string.error_general)
                }
            } finally {
                buttonVerify?.showProgressIndicator(false)
            }
        }
    }

    override fun getTopViewId(): Int = R.id.textviewAddStudentDescription

    // Gives NewEditTextFragment the fields whose focus changes it handles; the parent code field
    // is not in the list.
    override fun getFocusChangedEditTexts(): List<EditText?> = listOf(
        edittextChildUsername,
        edittextChildPassword,
        edittextClassCode
    )

    // Sets the toolbar icon as a side effect and returns an empty title.
    override fun getTitle(): String {
        // set icon to edmodo logo
        (activity as? BaseActivity<*>)?.setToolbarIcon(R.drawable.ic_edmodo_logo)
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState ?: arguments)?.let {
            mFromMain = it.getBoolean("key_from_main", false)
            mAddChildMethod = it.getInt(KEY_ADD_CHILD_METHOD, ADD_CHILD_BY_PARENT_CODE)
            isAddChild = it.getBoolean(KEY_IS_ADD_CHILD, true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same keys that onCreate reads, so mode and method survive recreation.
        outState.putBoolean("key_from_main", mFromMain)
        outState.putInt(KEY_ADD_CHILD_METHOD, mAddChildMethod)
        outState.putBoolean(KEY_IS_ADD_CHILD, isAddChild)
        super.onSaveInstanceState(outState)
    }

    // Keeps mPasswordValid and the password field's look up to date on every edit, reading the
    // field itself rather than the callback's arguments.
    private inner class PasswordTextWatcher : TextWatcherAdapter {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val text = edittextChildPassword?.text
            // For example, "abc" has length 3, below 6, so the visibility toggle is removed and
            // the field is marked invalid, while "abcdef" has length 6 and is valid.
            if (text != null && text.length < MIN_PASSWORD_LENGTH) {
                textInputLayoutPassword?.passwordVisibilityToggleDrawable = null
                textInputLayoutPassword?.isClickable = false
                // Keeps the cursor at the end of the text while the toggle is taken away.
                edittextChildPassword?.setSelection(text.length)
                // The error text and red color are applied only while the field has focus, so
                // clearing it from adjustAllViews without focus shows no error.
                if (edittextChildPassword?.hasFocus() == true) {
                    edittextChildPassword?.error = getString(R.string.must_be_6_or_more_characters)
                    edittextChildPassword?.setTextColor(edittextChildPassword.getColor(R.color.core_red))
                }
                mPasswordValid = false
            } else {
                textInputLayoutPassword?.setPasswordVisibilityToggleEnabled(true)
                textInputLayoutPassword?.isClickable = true
                textInputLayoutPassword?.passwordVisibilityToggleDrawable = mToggeleDrawable
                edittextChildPassword?.error = null
                edittextChildPassword?.setTextColor(edittextChildPassword.getColor(R.color.core_blue))
                mPasswordValid = true
            }
        }
    }

    companion object {
        private const val KEY_ADD_CHILD_METHOD = "key_add_child_method"

        private const val KEY_IS_ADD_CHILD = "key_is_add_child"

        private const val ADD_CHILD_BY_PARENT_CODE = 1

        private const val ADD_CHILD_BY_CREDENTIALS = 2

        /**
         * With no argument, main is false and buttonLogin stays hidden.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(main: Boolean = false) = AddChildFragment()
            .applyArguments { putBoolean("key_from_main", main) }

        /**
         * The limit behind the "6 or more characters" error shown by PasswordTextWatcher.
         */
        private const val MIN_PASSWORD_LENGTH = 6
    }
}

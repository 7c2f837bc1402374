/*
 * Binds up to twelve sign-up fields to numeric ids, watches their edits and validates them, both
 * locally and from server status codes. Each field is stored at its id in fields, with its watcher
 * at the same index in textWatchers, so setField can detach the old watcher when a field is
 * swapped. Any edit clears that field's error and notifies the watcher. areFieldsValid and
 * setFieldValidStatus pass failures through messageOf to report, which prefers the status callback
 * over the field's own error. Saved texts are restored by index.
 */
package com.edmodo.app.page.auth.step

import android.os.Bundle
import android.text.TextWatcher
import android.util.Patterns
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.User

/**
 * Watches the input fields of a sign-up or onboarding step: it tells the step when one of them
 * changes, says whether the required ones are filled, checks their content before the step sends
 * them, and shows the error of a field the server rejected.
 *
 * A field status is the field's id (the low five bits, see the constants) plus its reason:
 * [STATUS_INVALID] when the content is not accepted, [STATUS_TAKEN] when another account holds it
 * already; so 69 is "email taken" and 36 "school code not valid". Fields passed as null are not
 * watched. The host is the default watcher and status callback when it implements them.
 */
class UserRegValidator(
    host: Fragment,
    etUsername: EditText? = null,
    etPassword: EditText? = null,
    etConfirmPw: EditText? = null,
    etTeacherSchoolCode: EditText? = null,
    etEmail: EditText? = null,
    etPhone: EditText? = null,
    etFirstName: EditText? = null,
    etLastName: EditText? = null,
    etParentEmail: EditText? = null,
    etParentPhone: EditText? = null,
    etBirthday: EditText? = null,
    etVerifyCode: EditText? = null,
    private val userType: Int = 0,
) {

    /**
     * A step with only the birthday field.
     */
    constructor(etBirthday: EditText, host: Fragment) : this(host, etBirthday = etBirthday)

    interface OnFieldChangedWatcher {
        /** Any watched field changed. */
        fun onAllFieldChanged() {}

        fun onVerifyCodeChanged(content: CharSequence?) {}

        fun onBirthdayChanged(text: CharSequence?) {}
    }

    interface OnFieldStatusChangedCallback {
        /**
         * A field became valid or not; changeLayoutVisible asks to show changeLayoutMessageRes (0
         * when there is no message) beside it.
         */
        fun onFieldStatusChanged(editText: EditText?, isValid: Boolean, changeLayoutVisible: Boolean, changeLayoutMessageRes: Int)
    }

    var onFieldChangedWatcher: OnFieldChangedWatcher? = host as? OnFieldChangedWatcher

    /** Without a callback, a field's error is shown on the field itself. */
    var statusChangedCallback: OnFieldStatusChangedCallback? = host as? OnFieldStatusChangedCallback

    /**
     * Size 13 lets ids 1 to 12 index directly; slot 0 always stays null.
     */
    private val fields = arrayOfNulls<EditText>(VERIFY_CODE + 1)
    private val textWatchers = arrayOfNulls<TextWatcher>(VERIFY_CODE + 1)

    /** The email field can be switched, e.g. by an email/phone tab; null stops checking it. */
    var emailEditText: EditText?
        get() = fields[EMAIL]
        set(value) = setField(EMAIL, value)

    var phoneEditText: EditText?
        get() = fields[PHONE]
        set(value) = setField(PHONE, value)

    init {
        // List position plus one is the id: etUsername is 1, etFirstName 7, etLastName 8 and
        // etVerifyCode 12. The order here must match the id constants.
        listOf(
            etUsername, etPassword, etConfirmPw, etTeacherSchoolCode, etEmail, etPhone, etFirstName,
            etLastName, etParentEmail, etParentPhone, etBirthday, etVerifyCode,
        ).forEachIndexed { index, editText -> setField(index + 1, editText) }
    }

    private fun setField(id: Int, editText: EditText?) {
        // The old watcher is detached first, so a replaced field stops reporting; passing the same
        // field again leaves a single watcher.
        fields[id]?.removeTextChangedListener(textWatchers[id])
        fields[id] = editText
        textWatchers[id] = editText?.doAfterTextChanged { text ->
            report(editText, true, 0)
            when (id) {
                VERIFY_CODE -> onFieldChangedWatcher?.onVerifyCodeChanged(text)
                BIRTHDAY -> onFieldChangedWatcher?.onBirthdayChanged(text)
            }
            onFieldChangedWatcher?.onAllFieldChanged()
        }
    }

    /**
     * Whether every watched field has content; the school code is optional.
     */
    fun areFieldsFilled(): Boolean =
        fields.withIndex().all { (id, field) -> field == null || id == SCHOOL_CODE || !field.text.isNullOrBlank() }

    /**
     * Checks the fields in order and shows the error of the first one that fails.
     */
    fun areFieldsValid(): Boolean {
        // Fields are checked in id order, so with a short password and a bad email only the
        // password error shows.
        for (id in USERNAME..VERIFY_CODE) {
            // Unwatched ids are skipped.
            val text = fields[id]?.text?.toString() ?: continue
            if (!isValid(id, text)) {
                setFieldValidStatus(id or STATUS_INVALID)
                return false
            }
        }
        return true
    }

    /**
     * Ids without a rule of their own, namely the names, birthday and verify code, only need
     * non-blank text.
     */
    private fun isValid(id: Int, text: String): Boolean = when (id) {
        USERNAME -> text.matches(USERNAME_PATTERN)
        PASSWORD -> text.length >= MIN_PASSWORD_LENGTH
        // Exact comparison, untrimmed, against whatever the password field holds; with no password
        // field it fails.
        CONFIRM_PASSWORD -> text == fields[PASSWORD]?.text?.toString()
        // An empty code passes, in line with the field being optional in areFieldsFilled.
        SCHOOL_CODE -> text.all { it.isLetterOrDigit() }
        // The text is trimmed, so surrounding spaces do not fail the email or phone patterns.
        EMAIL, PARENT_EMAIL -> Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches()
        PHONE, PARENT_PHONE -> Patterns.PHONE.matcher(text.trim()).matches()
        else -> text.isNotBlank()
    }

    /**
     * Marks the field of this status as not valid and shows why.
     */
    fun setFieldValidStatus(status: Int) {
        // For example, 69 and 31 gives 5, the email field; an id outside 1 to 12 is ignored.
        val id = status and FIELD_MASK
        if (id in USERNAME..VERIFY_CODE) {
            report(fields[id], false, messageOf(status))
        }
    }

    /**
     * A status with no entry, such as any name id, maps to 0, which report turns into an invalid
     * state with no visible text.
     */
    private fun messageOf(status: Int): Int = when (status) {
        USERNAME or STATUS_INVALID -> R.string.invalid_username_format
        USERNAME or STATUS_TAKEN -> R.string.username_is_taken
        PASSWORD or STATUS_INVALID -> R.string.password_doesnot_meet_length_criteria
        CONFIRM_PASSWORD or STATUS_INVALID -> R.string.confirm_password_toast
        SCHOOL_CODE or STATUS_INVALID ->
            // students may enter a class code or a school code in that field
            if (userType == User.TYPE_STUDENT) R.string.invalid_class_or_school_code_toast else R.string.invalid_school_code_toast
        EMAIL or STATUS_INVALID, PARENT_EMAIL or STATUS_INVALID -> R.string.invalid_email_toast
        EMAIL or STATUS_TAKEN, PARENT_EMAIL or STATUS_TAKEN -> R.string.email_is_already_taken
        PHONE or STATUS_INVALID, PARENT_PHONE or STATUS_INVALID -> R.string.invalid_phone_number
        PHONE or STATUS_TAKEN, PARENT_PHONE or STATUS_TAKEN -> R.string.phone_number_has_been_taken
        VERIFY_CODE or STATUS_INVALID -> R.string.verify_phone_not_valid_code
        else -> 0
    }

    private fun report(editText: EditText?, isValid: Boolean, messageRes: Int) {
        val callback = statusChangedCallback
        if (callback != null) {
            // changeLayoutVisible is always the negation of isValid here.
            callback.onFieldStatusChanged(editText, isValid, !isValid, messageRes)
        } else if (editText != null) {
            // A message of 0 clears the error rather than showing an empty one, even when the
            // field is invalid.
            editText.error = if (isValid || messageRes == 0) null else editText.context.getString(messageRes)
        }
    }

    /**
     * Keeps the fields' texts, so a step rebuilt from saved state counts them as filled before
     * the views restore themselves.
     */
    fun onSaveInstanceState(outState: Bundle) {
        // Texts are stored by id, with slot 0 and unwatched ids saved as null.
        outState.putStringArray(KEY_TEXTS, Array(fields.size) { fields[it]?.text?.toString() })
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // setText fires each field's watcher, so restored fields also clear their errors and
        // notify onFieldChangedWatcher.
        savedInstanceState?.getStringArray(KEY_TEXTS)?.forEachIndexed { id, text ->
            if (text != null && id < fields.size) {
                fields[id]?.setText(text)
            }
        }
    }

    companion object {
        private const val USERNAME = 1
        private const val PASSWORD = 2
        private const val CONFIRM_PASSWORD = 3
        private const val SCHOOL_CODE = 4
        private const val EMAIL = 5
        private const val PHONE = 6
        private const val PARENT_EMAIL = 9
        private const val PARENT_PHONE = 10
        private const val BIRTHDAY = 11
        private const val VERIFY_CODE = 12

        /**
         * 31 keeps the low five bits, enough for ids up to 31; the status flags 32 and 64 sit
         * above them.
         */
        private const val FIELD_MASK = 31
        private const val STATUS_INVALID = 32
        private const val STATUS_TAKEN = 64

        private const val MIN_PASSWORD_LENGTH = 6
        private val USERNAME_PATTERN = Regex("[A-Za-z0-9_]+")
        private const val KEY_TEXTS = "user_reg_validator_texts"
    }
}

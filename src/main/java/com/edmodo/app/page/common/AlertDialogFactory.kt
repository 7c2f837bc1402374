/*
 * Builds and shows the app's alert dialogs through BaseAlertDialogFactory, with one method for
 * each situation. Plain notices go to showOkDialog. Confirmations take a builder from getBuilder,
 * then set a title, a message and buttons. Text prompts go to showAlertDialogWithEditText, and
 * wrapListener first turns the caller's lambda into the base factory's listener type. Most methods
 * return early through canShowDialog, so a null or finishing Activity shows nothing. A few dialogs
 * use custom views or replace the positive button's handler after show(), so they can check input
 * or stay open after a click.
 */
package com.edmodo.app.page.common

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.DueDateOption
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.common.BaseAlertDialogFactory.AlertDialogWithEditTextListener
import com.edmodo.app.page.common.dialog.SSOAccountNotBoundDialog
import com.edmodo.app.util.Check
import com.edmodo.app.util.DateUtil

import java.util.Calendar
import java.util.Date

/**
 * This object keeps no per-call state. Each method builds a fresh dialog, and only the constant
 * minimum lengths below are shared between calls.
 */
object AlertDialogFactory {
    /**
     * These minimum input lengths go to showAlertDialogWithEditText or to
     * changePasswordMinInputReached. MIN_LENGTH_PASSWORD is used by both the reset prompt and the
     * change-password form, so changing it changes both.
     */
    private const val MIN_LENGTH_PASSWORD = 6
    /**
     * Password verification needs only 4 characters, which is lower than the 6 required by the
     * reset and change-password flows.
     */
    private const val MIN_LENGTH_VERIFY_PASSWORD = 4
    private const val MIN_LENGTH_SMALL_GROUP_NAME = 1
    private const val MIN_LENGTH_FOLDER_NAME = 1
    /**
     * This is the minimum length passed to the join-group prompt, so a group code needs at least 2
     * characters.
     */
    private const val MIN_LENGTH_GROUP_CODE = 2

    /**
     * Three-button prompt. The positive, neutral and negative buttons each take the caller's own
     * listener, so the caller decides what happens for rate now, later and never. The dialog keeps
     * the builder's default cancelable setting.
     */
    fun showAppRaterDialog(
        activity: Activity?,
        positiveButtonOnClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?,
        negativeButtonOnClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?,
        neutralButtonOnClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, positiveButtonOnClickListener)
                .setNeutralButton(R.string.rate_later, neutralButtonOnClickListener)
                .setNegativeButton(R.string.rate_never, negativeButtonOnClickListener)
                .create()
                .show()
        }
    }

    /**
     * Passes straight to showOkDialog with no local canShowDialog check, so the base factory
     * handles a null or finishing activity. The message reuses R.string.login_failed under the
     * no-network title.
     */
    fun showNetworkErrorDialog(activity: Activity?) {
        BaseAlertDialogFactory.showOkDialog(
            activity,
            R.string.no_network_title,
            R.string.login_failed
        )
    }

    fun showUnavailableResourceDialog(activity: Activity?) {
        BaseAlertDialogFactory.showOkDialog(
            activity,
            R.string.unavailable_resource_title,
            R.string.unavailable_resource_content
        )
    }

    fun showInvalidCredentialsDialog(activity: Activity?) {
        BaseAlertDialogFactory.showOkDialog(
            activity,
            R.string.error,
            R.string.error_invalid_user_credentials
        )
    }

    /**
     * The positive button runs the caller's listener. Cancel uses the shared negative listener
     * that most confirmations in this object use.
     */
    fun showParentLoginDetectedDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.parent_login_dialog_title)
                .setMessage(R.string.parent_login_dialog_message)
                .setPositiveButton(R.string.parent_login_dialog_ok, onClickListener)
                .setNegativeButton(
                    R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    /**
     * Same layout as the parent-login prompt, but with different text. Its positive button is
     * labelled with R.string.go_to_classroom.
     */
    fun showTeacherOrStudentDetectedDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.not_parent_login_dialog_title)
                .setMessage(R.string.this_app_is_only_for_parent_accounts)
                .setPositiveButton(R.string.go_to_classroom, onClickListener)
                .setNegativeButton(
                    R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    fun showLogoutDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            // The builder is kept in a variable instead of being chained to show(), because the
            // neutral button is only added when a condition holds.
            val builder = BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.logout_title)
                .setMessage(R.string.logout_message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(
                    android.R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )

            // The third button, with its hard-coded label, appears only when the debug setting is
            // on. Otherwise the dialog has just OK and Cancel.
            if (AppSettings.current.isDebugSettingEnabled) {
                builder.setNeutralButton("APP Info") { _, _ ->
                    // Open the system details page of this app
                    activity?.let {
                        // Uri.fromParts builds a package:<packageName> URI, which is the form
                        // ACTION_APPLICATION_DETAILS_SETTINGS expects. It uses the package of the
                        // Activity that was passed in.
                        it.startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", it.packageName, null)
                            )
                        )
                    }
                }
            }

            builder.create().show()
        }
    }

    fun showGooglePlayUpdateDialog(
        activity: Activity?,
        positiveOnClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?,
        negativeOnClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        // Non-cancelable, so the back key and outside taps cannot close it. The user can leave
        // only through Update or Cancel.
        if (canShowDialog(activity)) {
            val alertDialog = BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.update_required)
                .setMessage(R.string.new_version_message)
                .setPositiveButton(R.string.mnu_update, positiveOnClickListener)
                .setNegativeButton(android.R.string.cancel, negativeOnClickListener)
                .setCancelable(false)
                .create()

            // Keep the dialog open when the update button is clicked
            alertDialog.setOnShowListener {
                // This runs inside the show listener, once the button exists. It replaces the
                // handler the builder installed, so the listener given to setPositiveButton is
                // called here by hand and the button does not close the dialog. If
                // positiveOnClickListener is null, Update does nothing.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                    positiveOnClickListener?.invoke(alertDialog, DialogInterface.BUTTON_POSITIVE)
                }
            }
            alertDialog.show()
        }
    }

    fun showSSOAccountNotBoundDialog(
        activity: Activity?,
        listener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        // The explicit null test lets Kotlin smart-cast activity for the constructor call.
        // canShowDialog is a function, so calling it cannot narrow the type. The adapter passes
        // each click on unchanged and ignores it when listener is null.
        if (activity != null && canShowDialog(activity)) {
            SSOAccountNotBoundDialog(activity, DialogInterface.OnClickListener { dialog, which ->
                listener?.invoke(dialog, which)
            }).show()
        }
    }

    /**
     * These error notices all share the generic error title and differ only in their message. Like
     * the other showOkDialog wrappers, they have no local canShowDialog check.
     */
    fun showRecipientsEmptyDialog(activity: Activity?) {
        BaseAlertDialogFactory.showOkDialog(activity, R.string.error, R.string.no_recipients_message)
    }

    fun showMessageEmptyDialog(activity: Activity?) {
        BaseAlertDialogFactory.showOkDialog(activity, R.string.error, R.string.message_empty_message)
    }

    fun showTitleEmptyDialog(activity: Activity?) {
        BaseAlertDialogFactory.showOkDialog(activity, R.string.error, R.string.message_no_title)
    }

    fun showDescriptionTooLongDialog(activity: Activity?) {
        BaseAlertDialogFactory.showOkDialog(
            activity,
            R.string.error,
            R.string.message_description_too_long
        )
    }

    /**
     * Non-cancelable, with only an OK button. The user must press OK, which runs onClickListener.
     */
    fun showAwaitingApprovalDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.awaiting_approval)
                .setMessage(R.string.message_awaiting_approval)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setCancelable(false)
                .create()
                .show()
        }
    }

    /**
     * Plain notice with no callback. It shares its title with showAwaitingApprovalDialog but has
     * no blocking behaviour.
     */
    fun showReplyAwaitingApprovalDialog(activity: Activity?) {
        BaseAlertDialogFactory.showOkDialog(
            activity,
            R.string.awaiting_approval,
            R.string.reply_pending_message
        )
    }

    /**
     * Asks before leaving the grading draft. OK runs onClickListener and Cancel uses the shared
     * negative listener.
     */
    fun showLeaveAssignmentGradingDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.cancel_your_draft)
                .setMessage(R.string.grade_or_comments_will_be_lost)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(
                    android.R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    fun showDeleteDraftDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.delete_draft)
                .setMessage(R.string.are_you_sure_you_want_to_leave)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(
                    android.R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    /**
     * When onNegativeClickListener is null, the shared negative listener is used instead, so
     * Cancel always has a handler.
     */
    fun showSaveToDraftDialog(
        activity: Activity?,
        onPositiveClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?,
        onNegativeClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.save_assignment_draft)
                .setMessage(R.string.are_you_sure_you_want_to_save)
                .setPositiveButton(android.R.string.ok, onPositiveClickListener)
                .setNegativeButton(
                    android.R.string.cancel,
                    onNegativeClickListener ?: BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    /**
     * Only the title changes from caller to caller. The message and the Yes/No buttons are fixed,
     * and only Yes runs onClickListener.
     */
    fun showConfirmCancelDialog(
        activity: Activity?,
        @StringRes titleResId: Int,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(titleResId)
                .setMessage(R.string.are_you_sure_you_want_to_leave)
                .setPositiveButton(android.R.string.yes, onClickListener)
                .setNegativeButton(
                    android.R.string.no,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    fun showDeleteMessageDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.delete_post_dialog_title)
                .setMessage(R.string.confirm_delete_post)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(
                    android.R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    fun showDeleteAgendaDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.delete_agenda_dialog_title)
                .setMessage(R.string.confirm_delete_agenda)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(
                    android.R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    fun showDeleteEventDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.delete_event_dialog_title)
                .setMessage(R.string.confirm_delete_event)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(
                    android.R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    /**
     * The positive button is labelled with R.string.create and runs onClickListener. The caller
     * decides what happens to existing content.
     */
    fun showAddPollDeleteContentDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.add_poll_delete_content_title)
                .setMessage(R.string.add_poll_delete_content_message)
                .setPositiveButton(R.string.create, onClickListener)
                .setNegativeButton(
                    android.R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    /**
     * Plain notice with no callback. Whether a camera exists must be checked by the caller.
     */
    fun showCameraNotFoundDialog(activity: Activity?) {
        BaseAlertDialogFactory.showOkDialog(
            activity,
            R.string.no_camera_found,
            R.string.camera_not_supported
        )
    }

    /**
     * Exit runs onClickListener. Cancel leaves the user in the quiz through the shared negative
     * listener.
     */
    fun showLeaveQuizUnfinishedDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.exit_quiz_title)
                .setMessage(R.string.leave_quiz_message)
                .setPositiveButton(R.string.exit, onClickListener)
                .setNegativeButton(
                    R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    /**
     * Three buttons are set here. Cancel sits in the neutral slot with the shared listener, Save
     * and exit is the positive button, and Exit is the negative button, which runs
     * onNeutralListener. The parameter names therefore do not match the button slots.
     */
    fun showLeaveUnsavedQuizAfterSavingDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?,
        onNeutralListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.exit_quiz_title)
                .setMessage(R.string.leave_unsaved_quiz_message)
                .setNeutralButton(
                    R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .setPositiveButton(R.string.save_and_exit, onClickListener)
                .setNegativeButton(R.string.exit, onNeutralListener)
                .create()
                .show()
        }
    }

    /**
     * Both buttons take caller listeners. The dialog stays cancelable, so the back key closes it
     * without running either one.
     */
    fun showQuizAlreadySubmittedDialog(
        activity: Activity?,
        positiveOnClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?,
        negativeOnClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.quiz_submitted)
                .setMessage(R.string.quiz_taken_message)
                .setPositiveButton(R.string.view_results, positiveOnClickListener)
                .setNegativeButton(R.string.leave_quiz, negativeOnClickListener)
                .create()
                .show()
        }
    }

    /**
     * Unlike the already-submitted dialog, this one is non-cancelable. The user must choose View
     * results or Leave quiz.
     */
    fun showQuizTimeExpiredDialog(
        activity: Activity?,
        positiveOnClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?,
        negativeOnClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.time_expired)
                .setMessage(R.string.quiz_time_expired_message)
                .setPositiveButton(R.string.view_results, positiveOnClickListener)
                .setNegativeButton(R.string.leave_quiz, negativeOnClickListener)
                .setCancelable(false)
                .create()
                .show()
        }
    }

    fun showSubmitQuizDialog(
        activity: Activity?,
        numOfUnansweredQuestions: Int,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            // canShowDialog has already ruled out a null activity, so this holds the base submit
            // text.
            var message = activity?.getString(R.string.submit_quiz_message)
            var cancelBtnStringRes = android.R.string.cancel

            // When questions are unanswered, a plural sentence is added after a space and the
            // negative button becomes Resume. Example: with 3 unanswered, the message is the base
            // text, a space, then the plural form for quantity 3 with 3 filled in. A count of 0 or
            // less keeps the base text and Cancel.
            if (numOfUnansweredQuestions > 0) {
                val resources = activity?.resources

                var extra: String? = null
                if (resources != null) {
                    // The count is passed twice: once to choose the plural form and once as the
                    // format argument.
                    extra = resources.getQuantityString(
                        R.plurals.you_have_x_unanswered_questions,
                        numOfUnansweredQuestions,
                        numOfUnansweredQuestions
                    )
                }
                message += " $extra"
                cancelBtnStringRes = R.string.resume
            }

            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.submit_quiz_title)
                .setMessage(message)
                .setPositiveButton(R.string.submit, onClickListener)
                .setNegativeButton(
                    cancelBtnStringRes,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    /**
     * isCancellable decides whether the back key or an outside tap may close the dialog without
     * running onClickListener.
     */
    fun showLockedQuizDialog(
        activity: Activity?,
        isCancellable: Boolean,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.quiz_locked)
                .setMessage(R.string.quiz_locked_dialog_message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setCancelable(isCancellable)
                .create()
                .show()
        }
    }

    /**
     * Message-only dialog with no title. It is cancelable, so the back key closes it without
     * running onClickListener.
     */
    fun showHasPassedQuizDueDateDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setMessage(R.string.quiz_is_past_due)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setCancelable(true)
                .create()
                .show()
        }
    }

    /**
     * Same shape as the past-due dialog, with a different message.
     */
    fun showQuizHasNotStartedDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setMessage(R.string.quiz_has_not_started_yet)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setCancelable(true)
                .create()
                .show()
        }
    }

    /**
     * This public entry takes a plain lambda. wrapListener turns it into the base factory's
     * listener, or into null when no lambda is given.
     */
    fun showVerifyPasswordDialog(
        activity: Activity?,
        listener: ((dialog: DialogInterface, which: Int, input: String) -> Unit)?
    ) {
        showVerifyPasswordDialog(activity, wrapListener(listener))
    }

    private fun showVerifyPasswordDialog(
        activity: Activity?,
        listener: AlertDialogWithEditTextListener?
    ) {
        if (canShowDialog(activity)) {
            // The input is masked as a password and needs at least MIN_LENGTH_VERIFY_PASSWORD
            // characters. No TextWatcher is passed.
            BaseAlertDialogFactory.showAlertDialogWithEditText(
                activity, R.string.please_verify_your_password, R.string.enter_your_password,
                android.R.string.ok, android.R.string.cancel,
                InputType.TYPE_CLASS_TEXT
                        or InputType.TYPE_TEXT_VARIATION_PASSWORD,
                MIN_LENGTH_VERIFY_PASSWORD,
                listener, null
            )
        }
    }

    fun showResetPasswordDialog(
        activity: Activity?,
        listener: ((dialog: DialogInterface, which: Int, input: String) -> Unit)?
    ) {
        showResetPasswordDialog(activity, wrapListener(listener))
    }

    private fun showResetPasswordDialog(
        activity: Activity?,
        listener: AlertDialogWithEditTextListener?
    ) {
        if (canShowDialog(activity)) {
            // The reset prompt uses MIN_LENGTH_PASSWORD, the same 6-character minimum the
            // change-password form enforces. Suggestions are turned off for the input.
            BaseAlertDialogFactory.showAlertDialogWithEditText(
                activity, R.string.reset_password, R.string.hint_password,
                R.string.reset, android.R.string.cancel, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                MIN_LENGTH_PASSWORD, listener, null
            )
        }
    }

    /**
     * Takes a non-null BaseActivity because its positive button finishes that activity. Cancel has
     * a null listener, so the button only closes the dialog.
     */
    fun showLoginNowDialog(activity: BaseActivity<*>) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.login_now)
                .setMessage(R.string.password_set_and_login_now)
                .setPositiveButton(R.string.login_now) { _, _ -> activity.finish() }
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show()
        }
    }

    fun showCreateSmallGroupDialog(
        activity: Activity?,
        listener: ((dialog: DialogInterface, which: Int, input: String) -> Unit)?
    ) {
        showCreateSmallGroupDialog(activity, wrapListener(listener))
    }

    private fun showCreateSmallGroupDialog(
        activity: Activity?,
        listener: AlertDialogWithEditTextListener?
    ) {
        if (canShowDialog(activity)) {
            // Input capitalizes words, and one character is enough for a small group name.
            BaseAlertDialogFactory.showAlertDialogWithEditText(
                activity,
                R.string.create_small_group,
                R.string.small_group_name,
                R.string.create,
                R.string.cancel,
                InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                MIN_LENGTH_SMALL_GROUP_NAME,
                listener,
                null
            )
        }
    }

    fun showJoinGroupDialog(
        activity: Activity?,
        @StringRes titleResId: Int,
        @StringRes hintResId: Int,
        listener: ((dialog: DialogInterface, which: Int, input: String) -> Unit)?,
        watcher: TextWatcher?
    ) {
        // The caller supplies the title and hint, so one prompt serves different join flows.
        // watcher is passed on so the caller can react to each edit.
        showJoinGroupDialog(activity, titleResId, hintResId, wrapListener(listener), watcher)
    }

    private fun showJoinGroupDialog(
        activity: Activity?,
        @StringRes titleResId: Int,
        @StringRes hintResId: Int,
        listener: AlertDialogWithEditTextListener?,
        watcher: TextWatcher?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.showAlertDialogWithEditText(
                activity, titleResId, hintResId, R.string.join,
                android.R.string.cancel, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                MIN_LENGTH_GROUP_CODE, listener, watcher
            )
        }
    }

    fun showJoinPremiumOrgDialog(
        activity: Activity?,
        groupName: String?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            // No title. groupName is filled into the confirmation text.
            val message = activity?.getString(R.string.confirm_join_premium_org_group, groupName)
            BaseAlertDialogFactory.getBuilder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(
                    android.R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    fun showJoinGroupPendingDialog(activity: Activity?, group: Group?) {
        // A null group shows nothing. There is no local canShowDialog check, so the activity check
        // is left to showOkDialog. The title comes from group.orClassRes and the message includes
        // the group name.
        if (group != null) {
            val title = group.orClassRes(R.string.join_group)
            val message = activity?.getString(R.string.join_request_added_to_queue, group.name)
            BaseAlertDialogFactory.showOkDialog(activity, title, message)
        }
    }

    fun showArchiveGroupDialog(
        activity: Activity?,
        group: Group?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        // Needs both a showable activity and a non-null group. The group name goes into the title,
        // and the message comes from group.orClassRes.
        if (canShowDialog(activity) && group != null) {
            val title = activity?.getString(R.string.confirm_archive_group, group.name)
            val message = group.orClassRes(R.string.archive_group_message)
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.archive, onClickListener)
                .setNegativeButton(
                    android.R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    fun showUnarchiveGroupDialog(
        activity: Activity?,
        group: Group?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity) && group != null) {
            // The reverse of the archive dialog: the group name goes into the message, and the
            // title comes from group.orClassRes.
            val body = activity?.getString(R.string.unarchive_group_message, group.name)
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(group.orClassRes(R.string.unarchive_group))
                .setMessage(body)
                .setPositiveButton(R.string.unarchive, onClickListener)
                .setNegativeButton(
                    android.R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    fun showDeleteGroupDialog(
        activity: Activity?,
        group: Group?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity) && group != null) {
            // Same split as archiving: the group name goes into the title and the message comes
            // from group.orClassRes, with Delete as the positive button.
            val title = activity?.getString(R.string.confirm_delete_group, group.name)
            val message = group.orClassRes(R.string.confirm_delete_group_msg)
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.delete, onClickListener)
                .setNegativeButton(
                    android.R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    fun showDeleteCustomClassDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            // Unlike the group deletion dialog, this one does not take a group and does not format
            // a name into its text.
            val title = activity?.getString(R.string.delete_class)
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(title)
                .setMessage(R.string.confirm_delete_custom_class_msg)
                .setPositiveButton(R.string.delete, onClickListener)
                .setNegativeButton(
                    android.R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    fun showRemoveGroupMemberDialog(
        activity: Activity?,
        groupMembership: GroupMembership?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        // Every link must be present: the membership, its group and its user. If any of them is
        // null, no dialog is shown. The message fills in the user's formalName and then the
        // group's name.
        if (canShowDialog(activity) && groupMembership != null && groupMembership.group != null && groupMembership.user != null) {
            val message = activity?.getString(
                R.string.remove_x_from_y, groupMembership.user.formalName,
                groupMembership.group.name
            )
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(groupMembership.group.orClassRes(R.string.remove_group_member))
                .setMessage(message)
                .setPositiveButton(R.string.remove, onClickListener)
                .setNegativeButton(
                    android.R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    fun showConfirmSendSMSDialog(
        activity: Activity?,
        name: String?,
        phone: String?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            // name and phone fill the confirmation text, in that order.
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.confirm)
                .setMessage(activity?.getString(R.string.confirm_send_sms, name, phone))
                .setPositiveButton(R.string.send, onClickListener)
                .setNegativeButton(
                    android.R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    fun showCreateFolderDialog(
        activity: Activity?,
        listener: ((dialog: DialogInterface, which: Int, input: String) -> Unit)?
    ) {
        showCreateFolderDialog(activity, wrapListener(listener))
    }

    /**
     * Unlike the other text prompts, this listener overload is public, so callers can pass an
     * AlertDialogWithEditTextListener directly. It uses a 1-character minimum and word
     * capitalization.
     */
    fun showCreateFolderDialog(activity: Activity?, listener: AlertDialogWithEditTextListener?) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.showAlertDialogWithEditText(
                activity,
                R.string.create_folder,
                R.string.new_folder_name,
                R.string.create,
                android.R.string.cancel,
                InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                MIN_LENGTH_FOLDER_NAME,
                listener,
                null
            )
        }
    }

    /**
     * No title. OK runs onClickListener.
     */
    fun showDeleteLibraryItemDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setMessage(R.string.confirm_delete_library_item)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(
                    android.R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    fun showUnshareLibraryItemDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setMessage(R.string.confirm_unshare_library_item)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(
                    android.R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    /**
     * Shares its title and button labels with the other disconnect dialog and differs only in the
     * message resource.
     */
    fun showOneDriveDisconnectDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.confirm_disconnect)
                .setMessage(R.string.confirm_disconnect_one_drive)
                .setPositiveButton(R.string.yes, onClickListener)
                .setNegativeButton(
                    R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    fun showGoogleDriveDisconnectDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.confirm_disconnect)
                .setMessage(R.string.confirm_disconnect_google_drive)
                .setPositiveButton(R.string.yes, onClickListener)
                .setNegativeButton(
                    R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    /**
     * There is no canShowDialog check here, and a null list shows nothing. checkedItem marks the
     * preselected row, with -1 meaning none by AlertDialog convention. listener runs on each row
     * tap, and for a single-choice list the tap itself does not close the dialog.
     */
    fun showSingleChoiceItemsDialog(
        activity: Activity?,
        list: List<String>?,
        listener: ((dialog: DialogInterface, which: Int) -> Unit)?,
        checkedItem: Int
    ) {
        if (list == null) {
            return
        }
        BaseAlertDialogFactory.getBuilder(activity)
            .setSingleChoiceItems(
                list.toTypedArray(),
                checkedItem, listener
            )
            .create()
            .show()
    }

    /**
     * Plain notice through showOkDialog with no callback.
     */
    fun showAppSearchResultDialog(activity: Activity?) {
        BaseAlertDialogFactory.showOkDialog(activity, R.string.edmodo_apps, R.string.app_search_result_message)
    }

    fun showChangePasswordDialog(
        activity: Activity?,
        listener: ChangePasswordDialogListener
    ) {
        if (!canShowDialog(activity)) {
            return
        }
        // Inflated with no parent. The three fields are looked up once and then shared by the Save
        // handler, the watcher and the checkbox handler below.
        val dialogView = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_change_password, null)
        val currentPasswordEditText = dialogView.findViewById<EditText>(R.id.editTextCurrentPassword)
        val newPasswordEditText = dialogView.findViewById<EditText>(R.id.editTextNewPassword)
        val confirmPasswordEditText = dialogView.findViewById<EditText>(R.id.editTextConfirmPassword)

        val alertDialog = BaseAlertDialogFactory.getBuilder(activity)
            .setView(dialogView)
            .setPositiveButton(R.string.save, null)
            .setNegativeButton(
                android.R.string.cancel,
                BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
            ).create()

        // Don't set the onClick listener for positiveButton in the above constructor because we
        // don't want the dialog to be dismissed upon click. If the click listener is set above,
        // the dialog would be dismissed no matter what gets set in the OnClickListener.
        alertDialog.setOnShowListener {
            // Save acts only when the new and confirm text match exactly. On a mismatch nothing
            // happens and the dialog stays open. The current password is only passed along, never
            // compared.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                val newPassword = newPasswordEditText.text.toString()
                if (newPassword == confirmPasswordEditText.text.toString()) {
                    listener.onSaveNewPasswordClick(currentPasswordEditText.text.toString(), newPassword)
                    // The dialog is dismissed only on the matching path, after the listener has
                    // returned.
                    alertDialog.dismiss()
                }
            }
        }
        alertDialog.show()

        // Disable the positiveButton by default
        val positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // The button is read after show() because AlertDialog creates its buttons when it is first
        // shown. Starting disabled keeps Save off until the watcher sees enough input.
        positiveButton.isEnabled = false

        // One watcher is shared by all three fields, so any edit re-checks all of them through
        // changePasswordMinInputReached.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                positiveButton.isEnabled = changePasswordMinInputReached(
                    currentPasswordEditText, newPasswordEditText, confirmPasswordEditText
                )
            }
        }

        currentPasswordEditText.addTextChangedListener(textWatcher)
        newPasswordEditText.addTextChangedListener(textWatcher)
        confirmPasswordEditText.addTextChangedListener(textWatcher)

        // When checked, all three fields show plain text through HideReturnsTransformationMethod.
        // When unchecked, the password dots come back. The same instance is set on each field, so
        // the fields always match.
        val showPasswordCheckBox = dialogView.findViewById<View>(R.id.checkBoxShowPassword) as AppCompatCheckBox
        showPasswordCheckBox.setOnCheckedChangeListener { _, isChecked ->
            val method: TransformationMethod = if (isChecked) {
                HideReturnsTransformationMethod.getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }
            currentPasswordEditText.transformationMethod = method
            newPasswordEditText.transformationMethod = method
            confirmPasswordEditText.transformationMethod = method
        }
    }

    fun showAddDueDateDialog(
        activity: Activity?,
        selected: Date?,
        options: List<DueDateOption>?,
        listener: OnDueDateOptionClickListener?
    ) {
        if (!canShowDialog(activity)) {
            return
        }
        // Inflated with no parent. The dialog is created before the rows are added. Rows added to
        // v later still appear because v is the dialog's view, and each row's click handler needs
        // dlg so it can dismiss it.
        val v = LayoutInflater.from(activity).inflate(R.layout.dialog_add_due_date, null)
        val builder = BaseAlertDialogFactory.getBuilder(activity)
            .setView(v)
        val dlg = builder.create()
        val rl = v.findViewById<RadioGroup>(R.id.radioContainer)
        val selectedOption: DueDateOption
        // selectedOption only carries a date. Its title is empty and never displayed.
        if (selected != null) {
            // Copies the selected date through a Calendar so selectedOption holds its own Date rather than
            // the caller's instance.
            val cal = Calendar.getInstance()
            cal.time = selected
            selectedOption = DueDateOption("", cal.time)
        } else {
            selectedOption = DueDateOption("", null)
        }
        // A null or empty options list adds no rows, which leaves only the pick-a-date row.
        if (options != null) {
            val optSize = options.size
            if (optSize > 0) {
                for (option in options) {
                    // Splits each option into its title and date with Kotlin destructuring.
                    val (title, date) = option
                    val itemView = LayoutInflater.from(activity)
                        .inflate(R.layout.due_date_option_item, rl, false) as RelativeLayout
                    val tvTitle = itemView.findViewById<TextView>(R.id.dueDateItemTitle)
                    val tvDate = itemView.findViewById<TextView>(R.id.dueDateItemDate)
                    val rb = itemView.findViewById<RadioButton>(R.id.dueDateItemRadio)
                    tvTitle.text = title
                    // An option with no date shows an empty date label instead of a formatted one.
                    tvDate.text = if (date == null) "" else DateUtil.formatDate(date.time)
                    // && binds tighter than ||. The radio is checked when both dates are null, or
                    // when DateUtil.isSameDay reports the two dates on the same day. Example: with
                    // no selection, an undated option is checked. With a selection, an undated
                    // option depends only on isSameDay.
                    rb.isChecked =
                        date == null && selectedOption.date == null || DateUtil.isSameDay(date, selectedOption.date)
                    rl.addView(itemView)
                    // Tapping a preset row dismisses the dialog first, then reports pick=false
                    // with that option's own date, which may be null.
                    itemView.setOnClickListener {
                        dlg.dismiss()
                        listener?.onDueDateOptionClick(false, date)
                    }
                }
            }
        }
        val itemView = v.findViewById<View>(R.id.rlPickDate)
        // The pick-a-date row reports pick=true with the copied selected date, or null when
        // nothing was selected.
        itemView.setOnClickListener {
            dlg.dismiss()
            listener?.onDueDateOptionClick(true, selectedOption.date)
        }
        dlg.show()
    }

    fun showSchoolRequestedDialog(
        activity: Activity?,
        name: String?,
        onPositiveClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?,
        onNegativeClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        // Shown only when Check.isNullOrEmpty(name) is false. It is non-cancelable, so the user
        // must choose OK or Learn more.
        if (canShowDialog(activity) && !Check.isNullOrEmpty(name)) {
            val message = activity?.getString(R.string.self_join_request_content, name)
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.self_join_request_title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, onPositiveClickListener)
                .setNegativeButton(R.string.learn_more_lowercase, onNegativeClickListener)
                .setCancelable(false)
                .create()
                .show()
        }
    }

    fun showEnterpriseGroupErrorDialog(activity: Activity?) {
        if (canShowDialog(activity)) {
            // The single OK button reuses the shared listener that Cancel buttons use elsewhere.
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.org_access_only_title)
                .setMessage(R.string.org_access_only_content)
                .setPositiveButton(
                    android.R.string.ok,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .create()
                .show()
        }
    }

    fun showChangeSchoolDialog(activity: Activity?) {
        if (canShowDialog(activity)) {
            // The message is resolved before the builder is created. The OK button reuses the
            // shared negative listener, and the dialog stays cancelable.
            val message = activity?.getString(R.string.change_school_content)
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.change_school_title)
                .setMessage(message)
                .setPositiveButton(
                    R.string.ok,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .setCancelable(true)
                .create()
                .show()
        }
    }

    fun showCancelRequestJoinSchoolDialog(
        activity: Activity?,
        onPositiveClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            // The message comes from R.string.cancel_request_join_school_title. OK runs the
            // caller's listener and No uses the shared negative listener.
            val message = activity?.getString(R.string.cancel_request_join_school_title)
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.cancel_request)
                .setMessage(message)
                .setPositiveButton(R.string.ok, onPositiveClickListener)
                .setNegativeButton(
                    R.string.no,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .setCancelable(true)
                .create()
                .show()
        }
    }

    /**
     * Returns true only when the current password is non-empty and both the new and confirm fields
     * have at least MIN_LENGTH_PASSWORD characters. Whether they match is left to the Save
     * handler. Example: new "abcdef" and confirm "abcdeg" pass here, but Save then does nothing.
     * "abcde" is 5 characters, so Save stays disabled.
     */
    private fun changePasswordMinInputReached(
        currentPasswordEditText: EditText,
        newPasswordEditText: EditText,
        confirmPasswordEditText: EditText
    ): Boolean {
        return (currentPasswordEditText.text.toString().isNotEmpty() &&
                newPasswordEditText.text.toString().length >= MIN_LENGTH_PASSWORD &&
                confirmPasswordEditText.text.toString().length >= MIN_LENGTH_PASSWORD)
    }

    /**
     * Non-cancelable tip. OK runs onClickListener and Cancel uses the shared listener.
     */
    fun showNoteMultiPostRecipientsDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.tips)
                .setMessage(R.string.post_multi_recipients_tip_content)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(
                    R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .setCancelable(false)
                .create()
                .show()
        }
    }

    fun showPollMultiPostRecipientsDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.tips)
                .setMessage(R.string.poll_multi_recipients_tip_content)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(
                    R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .setCancelable(false)
                .create()
                .show()
        }
    }

    /**
     * Non-cancelable. The only choices are the connect button, which runs onClickListener, and
     * Cancel.
     */
    fun showConnectOfficeDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.connect_office)
                .setMessage(R.string.connect_office_and_join_teams)
                .setPositiveButton(R.string.connect_office_button, onClickListener)
                .setNegativeButton(
                    R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .setCancelable(false)
                .create()
                .show()
        }
    }

    /**
     * Non-cancelable. The positive button, labelled with R.string.create_anyway, runs
     * onClickListener and Cancel uses the shared listener.
     */
    fun showTeamsTokenErrorDialog(
        activity: Activity?,
        onClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.teams_token_error_title)
                .setMessage(R.string.teams_token_error_desc)
                .setPositiveButton(R.string.create_anyway, onClickListener)
                .setNegativeButton(
                    R.string.cancel,
                    BaseAlertDialogFactory.NEGATIVE_BUTTON_ON_CLICK_LISTENER
                )
                .setCancelable(false)
                .create()
                .show()
        }
    }

    /**
     * Each button runs its own caller listener. The dialog stays cancelable, so the back key
     * closes it without running either one.
     */
    fun showOpenZoomDialog(
        activity: Activity?,
        onOpenInAppClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?,
        onOpenInEdmodoClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.open_zoom_title)
                .setMessage(R.string.open_zoom_desc)
                .setPositiveButton(R.string.open_zoom_in_app, onOpenInAppClickListener)
                .setNegativeButton(R.string.open_zoom_in_edmodo, onOpenInEdmodoClickListener)
                .create()
                .show()
        }
    }

    /**
     * Enable the option to select the text in dialog
     */
    fun showSelectableTextDialog(activity: Activity?, messageResId: String?) {
        if (!canShowDialog(activity)) {
            return
        }
        // messageResId is a String and is used directly as the message text.
        val dialog = BaseAlertDialogFactory.getBuilder(activity)
            .setMessage(messageResId)
            .create()
        dialog.show()
        // The lookup comes after show() because the message view exists only once the dialog has
        // been shown. The is check also covers a null result.
        val textView = dialog.findViewById<View>(android.R.id.message)
        if (textView is TextView) {
            textView.setTextIsSelectable(true)
        }
    }

    /**
     * Show the dialog with the email which needs invitation.
     */
    fun showGroupInvitationDialog(
        activity: Activity?,
        inviteeEmail: String?,
        onSwitchAccountClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?,
        onCancelClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
    ) {
        if (canShowDialog(activity)) {
            // The message comes from the app-level getStringById helper with inviteeEmail filled
            // in, not from the activity. Non-cancelable, so one of the two buttons must be chosen.
            BaseAlertDialogFactory.getBuilder(activity)
                .setTitle(R.string.org_group_invite_to_group)
                .setMessage(
                    Edmodo.getStringById(
                        R.string.org_group_invitation_by_new_email,
                        inviteeEmail
                    )
                )
                .setPositiveButton(R.string.zm_btn_switch_account, onSwitchAccountClickListener)
                .setNegativeButton(R.string.cancel, onCancelClickListener)
                .setCancelable(false)
                .create()
                .show()
        }
    }

    /**
     * Returns false for a null or finishing activity and does not check isDestroyed. Because this
     * is a function call, it does not smart-cast activity, so callers that need a non-null value
     * test it themselves.
     */
    private fun canShowDialog(activity: Activity?): Boolean {
        return activity != null && !activity.isFinishing
    }

    /**
     * Turns a three-argument lambda into AlertDialogWithEditTextListener by passing each
     * onPositiveButtonClick call on unchanged. A null lambda gives null, so the base factory
     * receives no listener instead of an empty one.
     */
    private fun wrapListener(listener: ((dialog: DialogInterface, which: Int, input: String) -> Unit)?): AlertDialogWithEditTextListener? {
        if (listener == null) {
            return null
        }
        return object : AlertDialogWithEditTextListener {
            override fun onPositiveButtonClick(dialog: DialogInterface, which: Int, input: String) {
                listener(dialog, which, input)
            }
        }
    }

    /**
     * Called only from the Save handler, after the length check has passed and the new password
     * equals the confirmation. The dialog closes right after the call.
     */
    interface ChangePasswordDialogListener {
        fun onSaveNewPasswordClick(currentPassword: String, newPassword: String)
    }

    /**
     * pick is true for the pick-a-date row, with the current selection as date. It is false for a
     * preset row, with that row's date, which may be null.
     */
    interface OnDueDateOptionClickListener {
        fun onDueDateOptionClick(pick: Boolean, date: Date?)
    }
}

/*
 * Runs the screen where a parent is invited to connect with a student, either by email or, on
 * devices with telephony when the current user is a student, by an SMS carrying a parent-code
 * link. The factory methods fill the arguments that onCreate reads into the tracking trigger,
 * onboarding flag, student name and id. The email button checks the address, shows a wait
 * indicator and calls sendInvitation. sendInvitation calls OneAPI, records a tracking event, shows
 * a toast and reports success to the host through AccountSafetyListener.
 */
package com.edmodo.app.page.parents

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.ParentInvitation
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.ServerNetworkError
import com.edmodo.app.track.TrackParentInvite
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.StringUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.withIO

class InviteParentFragment : BaseFragment() {
    private var studentName: String? = null
    /**
     * Holds -1 (DEFAULT_STUDENT_ID) until arguments or the student fallback in onCreate replace
     * it; it is the id sent with the email invitation.
     */
    private var studentId = -1L
    private var isOnboarding = false
    /**
     * Set only in onAttach when the host implements the interface; while null, the success and
     * skip callbacks are skipped by the safe calls.
     */
    private var listener: AccountSafetyListener? = null
    private var trackTrigger: String? = null

    interface AccountSafetyListener {
        fun onAccountSafetySuccessfully()
        fun onAccountSafetySkipClick()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AccountSafetyListener) {
            listener = context
        } else {
            // The mismatch is logged instead of thrown, so the screen still opens in a host that
            // does not implement the listener.
            ExceptionLogUtil.log(IllegalArgumentException("$context should implement the AccountSafetyListener"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            trackTrigger = it.getString(EXTRA_TRACKING_TRIGGER)
            // The "name" and "student_id" keys only arrive through the extras copied by
            // newInstance(intent); newInstance() supplies neither.
            studentName = it.getString("name")
            studentId = it.getLong("student_id", DEFAULT_STUDENT_ID)
            isOnboarding = it.getBoolean(ONBOARDING_FLAG, false)
        }

        // User type 2: the current user is the student
        if (studentId == DEFAULT_STUDENT_ID && Session.getCurrentUserType() == User.TYPE_STUDENT) {
            studentId = Session.getCurrentUserId()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_account_safety
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // savedInstanceState is null only on first creation, so the display event is not sent
        // again when the fragment is recreated.
        if (savedInstanceState == null) {
            TrackParentInvite.TrackParentInviteScreenDisplay().send(trackTrigger, -1L)
        }
        if (Session.getCurrentUserType() != User.TYPE_STUDENT) {
            // If no name argument was given, studentName is null and String.format puts the text
            // "null" into the title.
            val parentInvitationTitle = String.format(getString(R.string.connect_parents_to_student), studentName)
            requireView().findViewById<TextView>(R.id.tvTitle).text = parentInvitationTitle

            requireView().findViewById<TextView>(R.id.tvInviteMessage).setText(R.string.invite_parent_by_teacher)
        }

        requireView().findViewById<Button>(R.id.btnSendEmail).setOnClickListener(2000L) {
            val email = requireView().findViewById<EditText>(R.id.etEmail).text.toString()

            // An address that fails the check only shows a toast; no indicator is shown and no
            // request is made.
            if (StringUtil.isEmail(email)) {
                showWaitIndicator(false)
                TrackParentInvite.TrackParentInviteEmailButtonClick().send(trackTrigger, -1L)
                sendInvitation(email)
            } else {
                ToastUtil.showLong(R.string.not_an_email)
            }
        }

        // The SMS option and the email toggle are wired only when both conditions hold; otherwise
        // the SMS section is hidden and the email section is forced visible, since nothing else
        // could reveal it.
        if (requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && Session.getCurrentUserType() == User.TYPE_STUDENT) {
            requireView().findViewById<Button>(R.id.btnPhoneNotify).setOnClickListener(2000L) {
                TrackParentInvite.TrackParentInviteSmsButtonClick().send(trackTrigger, -1L)
                // The link is the web path followed by "/p/" and the current user's parent code.
                val message = "${AppSettings.current.webPath}/p/${Session.getCurrentUserParentCode()}"
                composeMessage(getString(R.string.sms_invitation_2, message))
            }

            requireView().findViewById<Button>(R.id.btnNotifyByEmail).setOnClickListener {
                // Flips between VISIBLE and GONE; any other state, such as INVISIBLE, becomes
                // VISIBLE.
                requireView().findViewById<LinearLayout>(R.id.notifyByEmailSection).visibility = if (requireView().findViewById<LinearLayout>(R.id.notifyByEmailSection).visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.notifyBySmsSection).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.notifyByEmailSection).visibility = View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.tvSkip).setOnClickListener(2000L) {
            listener?.onAccountSafetySkipClick()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isOnboarding) {
            (activity as? BaseActivity<*>)?.setToolbarIcon(R.drawable.ic_edmodo_logo)
        }
    }

    override fun getTitle(): CharSequence? {
        // During onboarding the title is empty and onResume shows the logo as the toolbar icon
        // instead.
        return if (isOnboarding) {
            ""
        } else {
            super.getTitle()
        }
    }

    private fun composeMessage(message: String) {
        val sendIntent = Intent(Intent.ACTION_VIEW).apply {
            // An "sms:" URI with no number leaves the recipient to the messaging app, while
            // "sms_body" pre-fills the text.
            data = Uri.parse("sms:")
            putExtra("sms_body", message)
        }

        // Without a handling app, startActivity would throw ActivityNotFoundException, so the
        // button then does nothing.
        if (sendIntent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(sendIntent)
        }
    }

    private fun sendInvitation(email: String) {
        launchUI {
            try {
                // The request runs inside withIO, and the result is handled in the surrounding
                // launchUI block.
                val response: ParentInvitation? = withIO {
                    OneAPI.service.inviteParentByEmail(studentId, email)
                }
                // A null response is tracked with id 0, while a failed request is tracked with -1.
                val parentInvitationId = response?.id ?: 0L
                if (email.isNullOrEmpty()) {
                    TrackParentInvite.TrackParentInviteConfirmSmsSubmit().send(trackTrigger, parentInvitationId)
                } else {
                    TrackParentInvite.TrackParentInviteSubmitEmailButtonSubmit().send(trackTrigger, parentInvitationId)
                }
                ToastUtil.showShort(R.string.parent_invitation_sent)
                listener?.onAccountSafetySuccessfully()
            } catch (e: NetworkError) {
                // Only the email branch shows an error toast; both branches still log the failure.
                if (email.isNullOrEmpty()) {
                    TrackParentInvite.TrackParentInviteConfirmSmsSubmit().send(trackTrigger, -1L)
                } else {
                    TrackParentInvite.TrackParentInviteSubmitEmailButtonSubmit().send(trackTrigger, -1L)
                    // Body text is checked before the status code: a ServerNetworkError whose body
                    // contains "has already been taken" gets the already-invited message whatever
                    // its status. A 403 without either text gets the too-many-attempts message, a
                    // 422 gets the maximum-or-exists message, and any other code gets the generic
                    // one.
                    val resourceId = when {
                        e is ServerNetworkError && e.body?.contains("has already been taken") == true -> {
                            R.string.parent_email_on_error_already_invite
                        }
                        e is ServerNetworkError && e.body?.contains("too many attempts. Please try again in 24 hours.") == true -> {
                            R.string.parent_email_on_error_try_too_many_toast_message
                        }
                        else -> when(e.statusCode) {
                            403 -> {
                                R.string.parent_email_on_error_try_too_many_toast_message
                            }
                            422 -> {
                                R.string.parent_email_on_error_maximum_or_exists_toast_message
                            }
                            else -> {
                                R.string.parent_email_on_error_toast_message
                            }
                        }
                    }

                    ToastUtil.showLong(resourceId)
                }
                LogUtil.e { "error submitting parent invitation." }
            } finally {
                // Runs on success and on NetworkError, so the indicator shown by the click handler
                // is always closed. It also runs when another exception leaves the block.
                hideWaitIndicator()
            }
        }
    }

    companion object {
        private const val ONBOARDING_FLAG = "onboarding_flag"

        const val EXTRA_TRACKING_TRIGGER = "tracking_trigger"

        @JvmStatic
        fun newInstance(): InviteParentFragment {
            val fragment = InviteParentFragment()
            val args = Bundle()
            // The onboarding entry gives no student id, so onCreate falls back to the current user
            // when that user is a student.
            args.putString(EXTRA_TRACKING_TRIGGER, "new_user_flow")
            args.putBoolean(ONBOARDING_FLAG, true)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(intent: Intent): InviteParentFragment {
            val fragment = InviteParentFragment()
            val args = Bundle()
            // Copies every extra from the caller, then sets the onboarding flag to false,
            // replacing any value the intent carried.
            args.putAll(intent.extras)
            args.putBoolean(ONBOARDING_FLAG, false)
            fragment.arguments = args
            return fragment
        }

        private const val DEFAULT_STUDENT_ID = -1L
    }
}

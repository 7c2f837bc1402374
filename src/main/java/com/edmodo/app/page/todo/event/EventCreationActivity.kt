/*
 * Hosts EventCreationFragment for creating or editing an event, where an integer type selects a
 * plain (0), Zoom (1) or Teams (2) flavour. Callers build the launching Intent through the
 * companion factories. These put the type, an Event or a Message, optional recipients and the
 * source page into extras. onCreate picks the title from those extras, and
 * createMainContentFragment hands them to the fragment. Sign-on and drive-link callbacks from
 * OfficeLogin are passed on to the fragment, and leaving with back sends a tracking event for Zoom
 * or Teams screens opened from the planner or a group page.
 */
package com.edmodo.app.page.todo.event

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.auth.login.OAuthLogin
import com.edmodo.app.page.auth.login.OfficeLogin
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.track.TrackTeamsGroupPage
import com.edmodo.app.track.TrackTeamsPlannerPage
import com.edmodo.app.track.TrackZoomGroupPage
import com.edmodo.app.track.TrackZoomPlannerPage
import com.edmodo.app.util.ToastUtil

class EventCreationActivity : BaseSingleFragmentActivity(), OfficeLogin.OneDriveCallback {

    /**
     * Holds 0, 1 or 2 as set by the factories; any other value falls into the plain-event branches
     * here and in onBackPressed.
     */
    private var mEventType: Int = 0
    private var mFromPage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this, R.drawable.svg_ic_close_black)
        mEventType = intent.getIntExtra("event_type", 0)
        val message: Message? = intent.getParcelableExtra("message")
        val event: Event? = intent.getParcelableExtra("event")
        mFromPage = intent.getStringExtra("from_page")
        // The screen counts as an edit when either an Event or a Message extra is non-null; with
        // neither, the create title is used. For example, type 2 with only a Message gives
        // edit_teams_event.
        if (mEventType == 1) {
            if (event == null && message == null) {
                setTitle(R.string.create_zoom_event)
            } else {
                setTitle(R.string.edit_zoom_event)
            }
        } else if (mEventType == 2) {
            if (event == null && message == null) {
                setTitle(R.string.create_teams_event)
            } else {
                setTitle(R.string.edit_teams_event)
            }
        } else {
            if (event == null && message == null) {
                setTitle(R.string.create_event)
            } else {
                setTitle(R.string.edit_event)
            }
        }
    }

    /**
     * Reads the extras again rather than using the fields set in onCreate. The message branch is
     * taken whenever createMessageIntent built the Intent, because it stores the key even for a
     * null Message and hasExtra only checks the key. Otherwise the Event is passed, and it may be
     * null for a create.
     */
    override fun createMainContentFragment(): Fragment {
        val eventType = intent.getIntExtra("event_type", 0)
        val fromPage = intent.getStringExtra("from_page")
        val recipients = intent.getParcelableArrayListExtra<BaseRecipient>("recipients")
        return if (intent.hasExtra("message")) {
            val message = intent.getParcelableExtra<Message>("message")
            EventCreationFragment.newInstance(eventType, message, recipients, fromPage)
        } else {
            val event = intent.getParcelableExtra<Event>("event")
            EventCreationFragment.newInstance(eventType, event, recipients, fromPage)
        }
    }

    override fun onBackPressed() {
        // super runs first, so the tracking event is sent after the back press is handled. Plain
        // events, or a from_page matching neither constant, send nothing.
        super.onBackPressed()
        if (mEventType == 1) {
            if (mFromPage == FROM_PLANNER_PAGE) {
                TrackZoomPlannerPage.ZoomCreateEventCloseBtnClick().send()
            } else if (mFromPage == FROM_GROUP_PAGE) {
                TrackZoomGroupPage.ZoomCreateEventCloseBtnClick().send()
            }
        } else if (mEventType == 2) {
            if (mFromPage == FROM_PLANNER_PAGE) {
                TrackTeamsPlannerPage.TeamsCreateEventCloseBtnClick().send()
            } else if (mFromPage == FROM_GROUP_PAGE) {
                TrackTeamsGroupPage.TeamsCreateEventCloseBtnClick().send()
            }
        }
    }

    /**
     * Acts only when the main fragment is an EventCreationFragment. If no single sign-on session
     * exists, the fragment is told of the error and a dialog offers to connect Office; confirming
     * dismisses the dialog and calls linkDrive with this activity.
     */
    override fun onSingleSignOnStatus(isExists: Boolean) {
        when (val fragment = mainContentFragment) {
            is EventCreationFragment -> {
                if (isExists) {
                    fragment.onLinkDriveSuccess()
                } else {
                    fragment.onSingleSignOnError()
                    AlertDialogFactory.showConnectOfficeDialog(this) { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                        officeLogin.linkDrive(this)
                    }
                }
            }
        }
    }

    /**
     * The fragment is notified only if it is an EventCreationFragment, but the generic error toast
     * shows in every case; the code parameter is not used.
     */
    override fun onSingleSignOnError(code: Int) {
        when (val fragment = mainContentFragment) {
            is EventCreationFragment -> fragment.onSingleSignOnError()
        }
        ToastUtil.showShort(R.string.error_general)
    }

    override fun onLinkDriveSuccess() {
        when (val fragment = mainContentFragment) {
            is EventCreationFragment -> fragment.onLinkDriveSuccess()
        }
    }

    override fun onUnlinkDriveSuccess() {
    }

    override fun onLinkDriveError(code: Int) {
        when (code) {
            // An account already merged gets a long toast; the unknown error and every other
            // code share the generic authentication error.
            OAuthLogin.CODE_ACCOUNT_ALREADY_MERGED -> ToastUtil.showLong(R.string.account_already_merged_message)
            OAuthLogin.CODE_UNKNOWN_ERROR -> ToastUtil.showShort(R.string.error_authenticating_user)
            else -> ToastUtil.showShort(R.string.error_authenticating_user)
        }
    }

    override fun onUnlinkDriveError() {
    }

    companion object {
        /**
         * Values expected in the from_page extra; onBackPressed compares against them to choose
         * which tracking event to send.
         */
        const val FROM_GROUP_PAGE = "group_page"
        const val FROM_PLANNER_PAGE = "planner_page"

        @JvmStatic
        fun createZoomEventIntent(recipients: List<BaseRecipient>?, fromPage: String?) =
            createIntent(1, null, recipients, fromPage)

        fun editZoomEventIntent(event: Event?, fromPage: String?) =
            createIntent(1, event, null, fromPage)

        fun editMessageZoomEventIntent(message: Message?, fromPage: String?) =
            createMessageIntent(1, message, null, fromPage)

        @JvmStatic
        fun createTeamsEventIntent(recipients: List<BaseRecipient>?, fromPage: String?) =
            createIntent(2, null, recipients, fromPage)

        fun editTeamsEventIntent(event: Event?, fromPage: String?) =
            createIntent(2, event, null, fromPage)

        fun editMessageTeamsEventIntent(message: Message?, fromPage: String?) =
            createMessageIntent(2, message, null, fromPage)

        fun editEventIntent(event: Event?, fromPage: String?) =
            createIntent(0, event, null, fromPage)

        fun editMessageEventIntent(message: Message?, fromPage: String?) =
            createMessageIntent(0, message, null, fromPage)

        /**
         * Shared builder for the Event-based factories, targeting the application instance as
         * context. It never sets a message extra, so createMainContentFragment takes the Event
         * branch. Recipients are copied into an ArrayList because putParcelableArrayListExtra
         * requires one, and a null list stays null.
         */
        private fun createIntent(
            type: Int,
            event: Event?,
            recipients: List<BaseRecipient>?,
            fromPage: String?
        ): Intent {
            return Intent(Edmodo.getInstance(), EventCreationActivity::class.java).apply {
                putExtra("event_type", type)
                putExtra("event", event)
                putParcelableArrayListExtra(
                    "recipients",
                    if (recipients != null) ArrayList(recipients) else null
                )
                putExtra("from_page", fromPage)
            }
        }

        /**
         * Like createIntent, but it stores a Message under the message key instead of an Event,
         * which sends createMainContentFragment down the message branch.
         */
        private fun createMessageIntent(
            type: Int,
            message: Message?,
            recipients: List<BaseRecipient>?,
            fromPage: String?
        ): Intent {
            return Intent(
                Edmodo.getInstance(),
                EventCreationActivity::class.java
            ).apply {
                putExtra("event_type", type)
                putExtra("message", message)
                putParcelableArrayListExtra(
                    "recipients",
                    if (recipients != null) ArrayList(recipients) else null
                )
                putExtra("from_page", fromPage)
            }
        }
    }
}

/*
 * Builds one screen that either creates a calendar event or edits an existing one, as a plain
 * event, a Zoom meeting or a Teams meeting. onCreate fills the m* fields from the arguments, then
 * from the edited Event, then from saved state, and defaults new events. onViewCreated wires the
 * click handlers and pushes those fields into the views through setContent. Picker activities send
 * values back through onActivityResult, which updates the fields and their labels. Saving runs
 * checkInput and then calls OneAPI createEvent or updateEvent on an IO coroutine; Teams saves
 * first pass a single sign-on check in the host activity.
 */
package com.edmodo.app.page.todo.event

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.setResult
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.planner.EventOptionItem
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.RecurringEvent
import com.edmodo.app.model.datastructure.stream.RecurringSettings
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.params.RecipientParams
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.auth.login.OAuthLogin
import com.edmodo.app.page.auth.login.OfficeLogin
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.common.DateTimePickerActivity
import com.edmodo.app.page.stream.recipients.SelectRecipientsActivity
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.track.TrackPlannerCalendar
import com.edmodo.app.track.TrackTeamsEventDetailModal
import com.edmodo.app.track.TrackZoomEventDetailModal
import com.edmodo.app.track.TrackZoomSettings
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.BrowserUtil
import com.edmodo.app.util.Check
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.util.NetworkErrorUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.UserPermissionUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import java.util.Date

/**
 * Listens to GroupRadioDialog so that editing a recurring event can ask whether the change applies
 * to this occurrence only or to the following ones. The event being edited is mEvent, which is
 * null in create mode.
 */
class EventCreationFragment : BaseFragment(), GroupRadioDialog.OnActionBtnClickListener {

    /**
     * Lazy because getString needs an attached context. Index 0 ("this event") starts selected.
     * onOkClick turns any index other than 0 into updateAll = true.
     */
    private val mOptionItems: List<OptionItem> by lazy {
        listOf(
                OptionItem(0, null, getString(R.string.this_event), true),
                OptionItem(1, null, getString(R.string.following_events), false)
        )
    }
    /**
     * Holds the recurring-edit dialog that is open, if any. Each dialog callback dismisses it and
     * clears this field.
     */
    private var mGroupRadioDialog: GroupRadioDialog? = null
    /**
     * One of EVENT_TYPE_NORMAL (0), EVENT_TYPE_ZOOM (1) or EVENT_TYPE_TEAMS (2). It sets which
     * meeting rows are visible, the screen title, the recurrence limit and what is sent to the
     * server.
     */
    private var mEventType = 0
    //title source
    private var mTitle: String? = null
    //description source
    private var mDescription: String? = null
    //start date source
    private var mStartDate: Date? = null
    //end date source
    private var mEndDate: Date? = null
    //recipients source
    private var mRecipients: ArrayList<BaseRecipient>? = null
    //event source
    private var mEvent: Event? = null
    /**
     * True when the user has already created a meeting of the current type, read from SharedPref.
     * Plain events always set it to true. While it is false the terms-and-conditions link is
     * shown, and a successful create stores the flag.
     */
    internal var mFirstMeetingEventCreated: Boolean = false
    /**
     * Zoom option toggles passed to ZoomSettingActivity and back. On a Zoom save they become a
     * key-to-isSelect map.
     */
    private var mEventSettingOptionItems: ArrayList<EventOptionItem>? = null
    /**
     * Minutes before the start at which participants are reminded. 0 means no reminder.
     */
    private var mReminderMinutesBefore = 0
    /**
     * Absolute reminder time, kept as mStartDate minus mReminderMinutesBefore. This value is sent
     * to the server and saved in instance state.
     */
    private var mReminderAt: Date? = null
    /**
     * Tracking label from the arguments. It is used only for the Zoom and Teams edit-button events
     * in updateEvent.
     */
    private var mFromPage: String? = null
    /**
     * Null means the event does not repeat. It is capped by setRecurringSettingsEndDate whenever
     * the start date changes.
     */
    private var mRecurringSettings: RecurringSettings? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_event_creation
    }

    /**
     * Each picker is started with the current values so it can preselect them. For the end-date
     * picker, mStartDate is passed as well.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<LinearLayout>(R.id.startDateContainer)?.setOnClickListener {
            val i = DateTimePickerActivity.createIntent(mStartDate)
            ActivityUtil.startActivityForResult(this, i, START_DATE_REQUEST_CODE)
        }

        view.findViewById<LinearLayout>(R.id.endDateContainer)?.setOnClickListener {
            val i = DateTimePickerActivity.createIntent(mEndDate, mStartDate, null)
            ActivityUtil.startActivityForResult(this, i, END_DATE_REQUEST_CODE)
        }

        // The recurrence picker receives the event type and start date, which it may use to limit
        // the recurrence the same way getRecurringEndDate does.
        view.findViewById<TextView>(R.id.recurringEventTitle)?.setOnClickListener {
            val i = RecurringEventActivity.createIntent(mRecurringSettings, mEventType, mStartDate)
            ActivityUtil.startActivityForResult(this, i, RECURRING_SETTINGS_REQUEST_CODE)
        }

        view.findViewById<TextView>(R.id.remindParticipantsTitle)?.setOnClickListener {
            val i = RemindParticipantsActivity.createIntent(mReminderMinutesBefore)
            ActivityUtil.startActivityForResult(this, i, REMIND_REQUEST_CODE)
        }

        // Recipients can be picked only when creating. An edited event keeps the recipients it was
        // loaded with. New events also get the default Zoom options here.
        if (mEvent == null) {
            view.findViewById<LinearLayout>(R.id.recipientsContainer)?.setOnClickListener {
                val i = SelectRecipientsActivity.createIntent(ShareType.ALL,
                        mRecipients, false, true, "owner,co_teacher")
                ActivityUtil.startActivityForResult(this, i, RECIPIENTS_REQUEST_CODE)
            }
            initZoomSetting()
        }

        view.findViewById<RelativeLayout>(R.id.meetingSettingContainer)?.setOnClickListener {
            startMeetingSetting()
        }

        view.findViewById<ImageView>(R.id.ivMeetingSettingClose)?.setOnClickListener {
            changeEventType(EVENT_TYPE_NORMAL)
        }
        view.findViewById<RelativeLayout>(R.id.zoomSettingContainer)?.setOnClickListener {
            changeEventType(EVENT_TYPE_ZOOM)
        }

        view.findViewById<RelativeLayout>(R.id.teamsSettingContainer)?.setOnClickListener {
            changeEventType(EVENT_TYPE_TEAMS)
        }

        // For an edited event, the options are loaded from its stored meeting settings. This
        // happens only if the event is Zoom; otherwise the defaults apply.
        mEvent?.let {
            initZoomSetting(it)
        }

        // Runs after all listeners are set, so the views show whatever onCreate restored,
        // including values from saved instance state.
        setContent(mTitle, mDescription, mStartDate, mEndDate, mReminderMinutesBefore,
                mRecurringSettings, mRecipients)
    }

    /**
     * Chooses the privacy URL and lead-in text by meeting type, then shows or hides the terms
     * line. Only the trailing text becomes the link, which opens the URL in an external browser.
     */
    private fun initMeetingTermsAndConditions() {
        val meetingPrivacyAndLegalUrl: String?
        val frontText:String?
        if(isZoom()){
            mFirstMeetingEventCreated = SharedPref.get(SharedPrefKey.FIRST_ZOOM_EVENT_CREATED)
            meetingPrivacyAndLegalUrl= AppSettings.current.zoomPrivacyAndLegalUrl
            frontText=getString(R.string.zoom_terms_and_conditions_front)

        }else if(isTeams()){
            mFirstMeetingEventCreated = SharedPref.get(SharedPrefKey.FIRST_TEAMS_EVENT_CREATED)
            meetingPrivacyAndLegalUrl= AppSettings.current.teamsPrivacyAndLegalUrl
            frontText=getString(R.string.teams_terms_and_conditions_front)
        }else{
            mFirstMeetingEventCreated=true
            meetingPrivacyAndLegalUrl= null
            frontText=null
        }
        // Plain events always set the flag to true above, so the terms line is hidden for them.
        if (mFirstMeetingEventCreated) {
            view?.findViewById<TextView>(R.id.tvMeetingTermsAndConditions)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.tvMeetingTermsAndConditions)?.visibility = View.VISIBLE
            val behindText= getString(R.string.meeting_terms_and_conditions_behind)


            val link = LinkifiedText(behindText, R.color.core_blue5, false, View.OnClickListener {
                BrowserUtil.launchToExternalBrowser(activity, meetingPrivacyAndLegalUrl)
            })

            // The link span is built over the combined string. LinkMovementMethod is set next
            // because a TextView does not respond to taps on spans without it.
            val content = LinkUtil.linkifyString("$frontText $behindText", link)
            view?.findViewById<TextView>(R.id.tvMeetingTermsAndConditions)?.text = content
            view?.findViewById<TextView>(R.id.tvMeetingTermsAndConditions)?.movementMethod = LinkMovementMethod.getInstance()

        }
    }

    internal fun isZoom(): Boolean {
        return mEventType == EVENT_TYPE_ZOOM
    }

    internal fun isTeams(): Boolean {
        return mEventType == EVENT_TYPE_TEAMS
    }

    /**
     * Only Zoom has a settings screen. For Teams, tapping the meeting row does nothing.
     */
    private fun startMeetingSetting() {
        if (isZoom())
            ActivityUtil.startActivityForResult(this,
                    ZoomSettingActivity.createIntent(mEventSettingOptionItems), ZOOM_SETTING_REQUEST_CODE)
    }

    /**
     * Defaults for a new Zoom meeting: a password is required and the waiting room is on, while
     * every other option is off.
     */
    private fun initZoomSetting() {
        initZoomSettingOptions(true, false, false, false, true, false, false)
    }

    /**
     * Events that are not Zoom fall back to the defaults, so the list is ready if the user
     * switches the type to Zoom later. Any missing setting reads as false.
     */
    private fun initZoomSetting(event: Event) {
        if (!isZoom()) {
            initZoomSetting()
            return
        }

        val meetingSettings = event.lecture?.meetingSettings
        val requirePassword = meetingSettings?.requirePassword ?: false
        val hostVideoOff = meetingSettings?.hostVideoOff ?: false
        val participantVideoOff = meetingSettings?.participantVideoOff ?: false
        val muteParticipants = meetingSettings?.muteParticipants ?: false
        val waitingRoom = meetingSettings?.waitingRoom ?: false
        val joinBeforeHost = meetingSettings?.joinBeforeHost ?: false
        val recordMeeting = meetingSettings?.recordMeeting ?: false
        initZoomSettingOptions(requirePassword, hostVideoOff, participantVideoOff,
                muteParticipants, waitingRoom, joinBeforeHost, recordMeeting)
    }

    /**
     * Rebuilds the list from scratch, with ids 1 to 6 in a fixed order. Each key is the name sent
     * to the server in the settings map. The record option, id 7, is added only for licensed Zoom
     * sessions.
     */
    private fun initZoomSettingOptions(requirePassword: Boolean,
                                       hostVideoOff: Boolean,
                                       participantVideoOff: Boolean,
                                       muteParticipants: Boolean,
                                       waitingRoom: Boolean,
                                       joinBeforeHost: Boolean,
                                       recordMeeting: Boolean) {
        mEventSettingOptionItems = arrayListOf(
                EventOptionItem(1, "host_video_off", getString(R.string.host_video_off), hostVideoOff),
                EventOptionItem(2, "participant_video_off", getString(R.string.participant_video_off), participantVideoOff),
                EventOptionItem(3, "mute_participants", getString(R.string.mute_participants_on_entry), muteParticipants),
                EventOptionItem(4, "waiting_room", getString(R.string.enable_waiting_room), waitingRoom),
                EventOptionItem(5, "join_before_host", getString(R.string.allow_join_before_host), joinBeforeHost),
                EventOptionItem(6, "require_password", getString(R.string.require_meeting_password), requirePassword))

        if (Session.licensedZoomEnabled()) {
            mEventSettingOptionItems?.add(
                    EventOptionItem(7, "record_meeting", getString(R.string.automatically_record_meeting), recordMeeting))
        }
    }

    /**
     * Writes every editable field into its view. setMeetingContainer also sets the activity title
     * and the terms line.
     */
    private fun setContent(title: String?,
                           descriptionText: String?,
                           startDate: Date?,
                           endDate: Date?,
                           reminderMinutesBefore: Int,
                           recurringSettings: RecurringSettings?,
                           recipients: List<BaseRecipient>?) {

        view?.findViewById<EditText>(R.id.etEventName)?.setText(title)
        view?.findViewById<EditText>(R.id.description)?.setText(descriptionText)
        setStartDate(startDate)
        setEndDate(endDate)
        setRecipients(recipients)
        setReminderText(reminderMinutesBefore)
        setRecurringSettingsText(recurringSettings)
        setMeetingContainer()
    }

    /**
     * In Zoom or Teams mode, the chosen-meeting row replaces both "add meeting" rows. In plain
     * mode, each add row is shown only if the user has that permission. The title also depends on
     * whether mEvent exists.
     */
    private fun setMeetingContainer() {
        if (isZoom()) {
            view?.findViewById<RelativeLayout>(R.id.meetingSettingContainer)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.ivMeetingIcon)?.setImageResource(
                    R.drawable.ic_svg_zoom)
            view?.findViewById<TextView>(R.id.meetingDetailAddedTitle)?.setText(R.string.zoom_details_added)
            view?.findViewById<RelativeLayout>(R.id.zoomSettingContainer)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.teamsSettingContainer)?.visibility = View.GONE
            if (mEvent != null)
                activity?.title = getString(R.string.edit_zoom_event)
            else
                activity?.title = getString(R.string.create_zoom_event)
        } else if (isTeams()) {
            view?.findViewById<RelativeLayout>(R.id.meetingSettingContainer)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.ivMeetingIcon)?.setImageResource(
                    R.drawable.teams_mask_24)
            view?.findViewById<TextView>(R.id.meetingDetailAddedTitle)?.setText(R.string.teams_details_added)
            view?.findViewById<RelativeLayout>(R.id.zoomSettingContainer)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.teamsSettingContainer)?.visibility = View.GONE
            if (mEvent != null)
                activity?.title = getString(R.string.edit_teams_event)
            else
                activity?.title = getString(R.string.create_teams_event)
        } else {
            view?.findViewById<RelativeLayout>(R.id.meetingSettingContainer)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.zoomSettingContainer)?.isVisible = UserPermissionUtil.hasZoom()
            view?.findViewById<RelativeLayout>(R.id.teamsSettingContainer)?.isVisible = UserPermissionUtil.hasTeams()
            if (mEvent != null)
                activity?.title = getString(R.string.edit_event)
            else
                activity?.title = getString(R.string.create_event)
        }

        // Each divider copies the visibility of the row above it. If the row is not in the layout,
        // the divider stays visible.
        view?.findViewById<View>(R.id.meetingSettingContainerLine)?.visibility =
                view?.findViewById<RelativeLayout>(R.id.meetingSettingContainer)?.visibility ?: View.VISIBLE
        view?.findViewById<View>(R.id.zoomSettingContainerLine)?.visibility =
                view?.findViewById<RelativeLayout>(R.id.zoomSettingContainer)?.visibility ?: View.VISIBLE
        view?.findViewById<View>(R.id.teamsSettingContainerLine)?.visibility =
                view?.findViewById<RelativeLayout>(R.id.teamsSettingContainer)?.visibility ?: View.VISIBLE

        // Runs last because it reads mEventType, which callers such as changeEventType set just
        // before.
        initMeetingTermsAndConditions()
    }

    /**
     * The remind_participants_time string is given the minute count, for example 10.
     */
    private fun setReminderText(reminderMinutesBefore: Int) {
        if (reminderMinutesBefore == 0) {
            view?.findViewById<TextView>(R.id.remindParticipantsTitle)?.text = getString(R.string.no_reminder)
        } else {
            view?.findViewById<TextView>(R.id.remindParticipantsTitle)?.text =
                    getString(R.string.remind_participants_time, reminderMinutesBefore)
        }
    }

    /**
     * Shows only whether a custom recurrence exists, not its details.
     */
    private fun setRecurringSettingsText(recurringSettings: RecurringSettings?) {
        if (recurringSettings == null) {
            view?.findViewById<TextView>(R.id.recurringEventTitle)?.text = getString(R.string.does_not_repeat)
        } else {
            view?.findViewById<TextView>(R.id.recurringEventTitle)?.text = getString(R.string.custom_recurrence)
        }
    }

    /**
     * Set start date.
     */
    private fun setStartDate(date: Date?) {
        // A null date leaves the view as it was, including its original text color. The color is
        // changed only once a real date is shown.
        if (date == null) return

        view?.findViewById<TextView>(R.id.startDate)?.setTextColor(Edmodo.getColorById(R.color.text_default))
        view?.findViewById<TextView>(R.id.startDate)?.text =
                DateUtil.getDateByFormat(date, dateFormat)
    }

    /**
     * Set end date.
     */
    private fun setEndDate(date: Date?) {
        if (date == null) return

        view?.findViewById<TextView>(R.id.endDate)?.setTextColor(Edmodo.getColorById(R.color.text_default))
        view?.findViewById<TextView>(R.id.endDate)?.text =
                DateUtil.getDateByFormat(date, dateFormat)
    }

    /**
     * Caps the recurrence end date at the limit allowed for the given start date.
     */
    private fun setRecurringSettingsEndDate(startDate: Date?) {
        // Only lowers the recurrence end, never raises it. A recurrence without an end date is
        // left alone.
        mRecurringSettings?.let {
            val oldRecurringEndDate = it.recurringEndDate
            val newRecurringEndDate = getRecurringEndDate(startDate)
            // Example: a non-Teams event whose start moves so that start plus 2 years falls before
            // the stored end. The stored end is pulled back to start plus 2 years. A later stored
            // end date is kept as it is.
            if (oldRecurringEndDate != null) {
                if (oldRecurringEndDate.after(newRecurringEndDate)) {
                    it.recurringEndDate = newRecurringEndDate
                }
            }
        }
    }

    /**
     * Get recurring event end date, for teams the limit is 60 days otherwise 2 years.
     */
    private fun getRecurringEndDate(date: Date?): Date {
        // A null start counts from the current time.
        val recurringEndDate = if (mEventType == EVENT_TYPE_TEAMS) {
            DateUtil.addDays(date ?: Date(), 60)
        } else {
            DateUtil.addYears(date ?: Date(), 2)
        }
        return recurringEndDate
    }

    /**
     * Set recipients string.
     */
    private fun setRecipients(recipients: List<BaseRecipient>?) {
        // Example: three recipients show as "A, B, C" with a "+2" badge. One recipient shows no
        // badge, and an empty or null list clears the text.
        if (recipients != null && recipients.isNotEmpty()) {
            val recipientString = recipients.joinToString { it.name.orEmpty() }
            view?.findViewById<TextView>(R.id.tvRecipients)?.text = recipientString
            if (recipients.size > 1) {
                view?.findViewById<TextView>(R.id.tvRecipientsNumber)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.tvRecipientsNumber)?.text = getString(R.string.plus_x, recipients.size - 1)
            } else {
                view?.findViewById<TextView>(R.id.tvRecipientsNumber)?.visibility = View.GONE
            }
        } else {
            view?.findViewById<TextView>(R.id.tvRecipients)?.text = ""
            view?.findViewById<TextView>(R.id.tvRecipientsNumber)?.visibility = View.GONE
        }
    }

    /**
     * Create mode shows a create item and edit mode a save item. onOptionsItemSelected handles
     * both the same way.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (mEvent == null)
            inflater.inflate(R.menu.menu_creation, menu)
        else
            inflater.inflate(R.menu.menu_save, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.itemCreate, R.id.itemSave -> {
                // Teams saves wait for the host activity's sign-on check. That check calls back
                // onLinkDriveSuccess or onSingleSignOnError.
                if (isTeams()) checkSingleSignOn() else createOrUpdateEvent()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Dismisses any earlier dialog first, so only one recurring-edit choice is open at a time.
     */
    private fun showDialog() {
        mGroupRadioDialog?.dismiss()
        mGroupRadioDialog = null
        mGroupRadioDialog = GroupRadioDialog(getString(R.string.edit_recurring_event), mOptionItems, this).apply {
            showOnResume(this@EventCreationFragment)
        }
    }

    /**
     * Each request code matches one picker started in onViewCreated. Results that are not
     * RESULT_OK leave the state unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            START_DATE_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                mStartDate = data?.getSerializableExtra("date") as? Date
                setStartDate(mStartDate)
                // A new start resets the end to 30 minutes later and overwrites any end chosen
                // before. Example: start 14:00 gives end 14:30, and with a 10-minute reminder,
                // mReminderAt becomes 13:50.
                mEndDate = DateUtil.addMinutes(mStartDate, 30)
                setEndDate(mEndDate)
                if (mReminderMinutesBefore > 0) {
                    mReminderAt = DateUtil.addMinutes(mStartDate, -mReminderMinutesBefore)
                }
                // The recurrence end is capped against the new start so it stays within the
                // allowed span.
                if (mRecurringSettings != null) {
                    setRecurringSettingsEndDate(mStartDate)
                }
            }
            END_DATE_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                mEndDate = data?.getSerializableExtra("date") as? Date
                setEndDate(mEndDate)
            }
            RECIPIENTS_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                val passedRecipients = data?.getParcelableArrayListExtra<BaseRecipient>("recipients")
                // Refills the existing list instead of replacing it, so the list that
                // onSaveInstanceState saves is the same one.
                mRecipients?.clear()
                passedRecipients?.let { mRecipients?.addAll(it) }
                setRecipients(mRecipients)
            }

            ZOOM_SETTING_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                // Replaces the whole option list with the one edited in ZoomSettingActivity.
                mEventSettingOptionItems = data?.getParcelableArrayListExtra("event_option_item")
            }

            REMIND_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                mReminderMinutesBefore = data?.getIntExtra("reminder_min_before", 0) ?: 0
                // Picking 0 clears the absolute reminder time. Otherwise the time is computed back
                // from the current start.
                mReminderAt = if (mReminderMinutesBefore == 0) null else DateUtil.addMinutes(mStartDate,
                        -mReminderMinutesBefore)
                setReminderText(mReminderMinutesBefore)
            }

            RECURRING_SETTINGS_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                // A null extra here means "does not repeat".
                mRecurringSettings = data?.getParcelableExtra("recurring_settings")
                setRecurringSettingsText(mRecurringSettings)
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Changes only the type and the visible rows. Zoom options and recurrence stay as they were.
     */
    private fun changeEventType(eventType: Int) {
        mEventType = eventType
        setMeetingContainer()
    }

    /**
     * Checks run in this order and stop at the first failure, showing its toast. The reminder
     * check comes first, so a reminder time already in the past blocks the save even if the dates
     * are fine.
     */
    private fun checkInput(): Boolean {
        if (mReminderMinutesBefore > 0 && DateUtil.isBeforeCurrentDate(mReminderAt)) {
            ToastUtil.showShort(R.string.reminder_not_enough_time)
            return false
        }

        if (mStartDate == null) {
            ToastUtil.showShort(R.string.start_date_empty)
            return false
        }

        if (mEndDate == null) {
            ToastUtil.showShort(R.string.end_date_empty)
            return false
        }

        // Uses the same measure that onCreate uses to derive reminder minutes from remindAt and
        // the start. The end must be at least one whole minute after the start.
        if (DateUtil.minutesBetween(mStartDate, mEndDate) < 1) {
            ToastUtil.showShort(R.string.end_before_start)
            return false
        }

        if (Check.isNullOrEmpty(mRecipients)) {
            ToastUtil.showShort(R.string.event_recipient_empty)
            return false
        }

        // The title and description are read from the views, not from mTitle or mDescription,
        // which only seed the views.
        if (view?.findViewById<EditText>(R.id.etEventName)?.text.isNullOrEmpty()) {
            ToastUtil.showShort(R.string.title_empty)
            return false
        }

        if (view?.findViewById<EditText>(R.id.description)?.text.isNullOrEmpty()) {
            ToastUtil.showShort(R.string.description_empty)
            return false
        }

        return true
    }

    /**
     * Create or update event.
     */
    private fun createOrUpdateEvent() {
        // Edit mode also passes through checkInput before it branches into updateEvent.
        if (!checkInput()) return

        val title = view?.findViewById<EditText>(R.id.etEventName)?.text?.toString()
        val description = view?.findViewById<EditText>(R.id.description)?.text?.toString()
        // A lecture is included for both meeting types. The type string tells the server which one
        // it is.
        val includesLecture = isZoom() || isTeams()

        // Only Zoom sends its option map. Teams sends the type alone, and plain events send
        // neither.
        var zoomType: String? = null
        var eventSettingOptionItems: ArrayList<EventOptionItem>? = null
        if (isZoom()) {
            zoomType = "zoom"
            eventSettingOptionItems = mEventSettingOptionItems
        } else if (isTeams())
            zoomType = "teams"


        // Recurring events first ask whether the edit applies to the following events.
        // Non-recurring events update with updateAll = true. Either way the create request below
        // is skipped.
        mEvent?.let {
            if (it.recurringEvent != null) showDialog()
            else updateEvent(true)
            return
        }

        // The wait indicator is hidden on both success and NetworkError. Other exceptions are not
        // caught here.
        showWaitIndicator(true)
        launchUI(this) {
            try {
                val event = withIO {
                    OneAPI.getService().createEvent(title, description, mStartDate, mEndDate,
                            RecipientParams.create(mRecipients), includesLecture,
                            zoomType,eventSettingOptionItems?.map { it.key to it.isSelect }?.toMap(),
                            mReminderAt,mRecurringSettings)
                }

                // Tracking and the first-meeting flag happen only after the server accepts the
                // event.
                trackingMeetingSettings(mEventSettingOptionItems)
                hideWaitIndicator()
                // Storing the flag hides the terms link on later meeting events of this type.
                if (!mFirstMeetingEventCreated && isZoom())
                    SharedPref.set(SharedPrefKey.FIRST_ZOOM_EVENT_CREATED, true)
                else if (!mFirstMeetingEventCreated && isTeams())
                    SharedPref.set(SharedPrefKey.FIRST_TEAMS_EVENT_CREATED, true)


                // The fragment may have been detached while the request ran, so the result and
                // finish are applied only when it is still added.
                if (isAdded) {
                    EventBusUtil.post(SubscribeEvent.EventOpr(1, event))
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            } catch (e: NetworkError) {
                hideWaitIndicator()
                val errors = NetworkErrorUtil.getErrors(e)
                // For Teams, HTTP 412 or an "error occurred" message shows the token dialog.
                // Choosing that dialog's action turns the event into a plain one and retries.
                if (isTeams() && (e.statusCode == 412 ||
                                errors?.contains("error occurred") == true)) {
                    showTeamsTokenErrorDialog()
                } else
                    ToastUtil.showShort(R.string.event_creation_error)
            }
        }

        // Sent as soon as the request is launched, not after it succeeds, and only in create mode.
        if (isZoom())
            TrackPlannerCalendar.CreateNewModal().send("zoom")
        else if (isTeams())
            TrackPlannerCalendar.CreateNewModal().send("teams")
        else
            TrackPlannerCalendar.CreateNewModal().send("event")

    }

    /**
     * True only when a waiting_room option exists and is switched off. An empty or null list
     * returns false.
     */
    private fun isDisabeldWatingRoom(zoomSettingOptionItems: List<EventOptionItem>?): Boolean {
        return zoomSettingOptionItems?.any { it.key == "waiting_room" && !it.isSelect } ?: false
    }

    /**
     * Counts as a change when any option other than waiting_room is on, or waiting_room is off. A
     * null list returns false.
     */
    private fun isChangeDefaultZoomSettings(zoomSettingOptionItems: List<EventOptionItem>?): Boolean {
        return zoomSettingOptionItems?.any {it.key != "waiting_room" && it.isSelect
                || it.key == "waiting_room" && !it.isSelect } ?: false
    }

    /**
     * Runs for Zoom only. Turning off the waiting room sends both the generic change event and the
     * waiting-room event. Any other change sends only the generic event.
     */
    internal fun trackingMeetingSettings(eventSettingOptionItems: List<EventOptionItem>?) {
        if (!isZoom()) return
        if (isDisabeldWatingRoom(eventSettingOptionItems)) {
            TrackZoomSettings.ZoomSettingsChangeClick().send()
            TrackZoomSettings.ZoomSettingsWatingRoomDisabledClick().send()
        } else if (isChangeDefaultZoomSettings(eventSettingOptionItems)) {
            TrackZoomSettings.ZoomSettingsChangeClick().send()
        }

    }

    /**
     * Update event.
     */
    private fun updateEvent(updateAll: Boolean) {
        // Unlike creation, this checks the title and description again on its own, because it can
        // also be reached from the recurring-edit dialog.
        showWaitIndicator(true)

        val title = view?.findViewById<EditText>(R.id.etEventName)?.text?.toString()
        if (title.isNullOrEmpty()) {
            ToastUtil.showShort(R.string.title_empty)
            return
        }
        val description = view?.findViewById<EditText>(R.id.description)?.text?.toString()
        if (description.isNullOrEmpty()) {
            ToastUtil.showShort(R.string.description_empty)
            return
        }
        val includesLecture = isZoom() || isTeams()

        var zoomType: String? = null
        var eventSettingOptionItems: ArrayList<EventOptionItem>? = null
        if (isZoom()) {
            zoomType = "zoom"
            eventSettingOptionItems = mEventSettingOptionItems
        } else if (isTeams())
            zoomType = "teams"

        // Present only when the screen was opened with a Message. The updated event is returned
        // inside it.
        val message = arguments?.getParcelable<Message>("message")
        launchUI(this) {
            try {
                val event = withIO {
                    // An id of 0 is sent only if mEvent is null, which does not happen on this
                    // path, since only edit mode calls updateEvent.
                    val id = mEvent?.id ?: 0L
                    OneAPI.getService().updateEvent(id, title, description, mStartDate, mEndDate,
                            RecipientParams.create(mRecipients), includesLecture, updateAll,
                            zoomType,eventSettingOptionItems?.map { it.key to it.isSelect }?.toMap(),
                            mReminderAt, mRecurringSettings)
                }
                // Detached fragments or missing activities skip posting the update and setting the
                // result.
                if (isAdded && activity != null) {
                    EventBusUtil.post(SubscribeEvent.EventOpr(2, event))
                    val intent = Intent().apply {
                        putExtra("event", event)
                        // Re-points the message's timeline content at the updated event. Its id
                        // becomes "event:" followed by the event id, so the caller can replace the
                        // old item.
                        if (message?.content != null) {
                            val content = message?.content as? TimelineItem
                            if (content != null) {
                                content.id = "event:${event?.id}"
                                content.content = event
                            }

                            message?.content = content
                            putExtra("message", message)
                        }
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            } catch (e: NetworkError) {
                val errors = NetworkErrorUtil.getErrors(e)
                if (isTeams() && errors?.contains("error occurred") == true)
                    showTeamsTokenErrorDialog()
                else
                    ToastUtil.showShort(R.string.event_save_error)
            } finally {
                // Runs in finally, so the indicator is hidden on success and on every failure.
                hideWaitIndicator()
            }
        }


        // Edit tracking is sent only for meeting events and only when a source page was given.
        // Like create tracking, it fires when the request starts.
        mFromPage?.let {
            if (isZoom()) {
                TrackZoomEventDetailModal.ZoomEditBtnClick().send(it)
            } else if (isTeams()) {
                TrackTeamsEventDetailModal.TeamsEditBtnClick().send(it)
            }
        }
    }

    /**
     * Closing or cancelling the dialog drops the pending edit. Nothing is saved.
     */
    override fun onCloseClick() {
        mGroupRadioDialog?.dismiss()
        mGroupRadioDialog = null
    }

    override fun onOkClick(optionItem: OptionItem) {
        mGroupRadioDialog?.dismiss()
        mGroupRadioDialog = null

        // Index 0 updates this occurrence only. Any other choice updates the following events too.
        updateEvent(optionItem.index != 0)
    }

    override fun onCancelClick() {
        mGroupRadioDialog?.dismiss()
        mGroupRadioDialog = null
    }

    /**
     * The dialog's action turns the event into a plain one and repeats the save. This avoids the
     * Teams sign-on path, since isTeams is then false.
     */
    internal fun showTeamsTokenErrorDialog() {
        AlertDialogFactory.showTeamsTokenErrorDialog(activity) { dialog, _ ->
            dialog.dismiss()
            changeEventType(EVENT_TYPE_NORMAL)
            createOrUpdateEvent()
        }
    }

    /**
     * Checks single sign on before a Teams event is created or updated.
     */
    private fun checkSingleSignOn() {
        // Validates before signing on, so the user does not sign on only to fail validation
        // afterwards.
        if (!checkInput()) return
        showWaitIndicator(true)
        (activity as? EventCreationActivity)?.officeLogin?.checkSingleSignOn(activity as OfficeLogin.OneDriveCallback)
    }

    /**
     * Called by the host activity when sign-on fails. It only clears the indicator shown by
     * checkSingleSignOn.
     */
    fun onSingleSignOnError() {
        hideWaitIndicator()
    }

    /**
     * Called by the host activity after sign-on succeeds. It continues the save that
     * checkSingleSignOn started.
     */
    fun onLinkDriveSuccess() {
        createOrUpdateEvent()
    }

    /**
     * Fills the fields in increasing priority: arguments, then the edited event, then saved state.
     * Defaults apply only to a brand-new screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        arguments?.let {
            mEventType = it.getInt("event_type", EVENT_TYPE_NORMAL)
            val message = it.getParcelable<Message>("message")
            val event = it.getParcelable<Event>("event")
            // An event inside a Message's TimelineItem takes priority over the direct "event"
            // argument.
            mEvent = (message?.content as? TimelineItem)?.content as? Event ?: event

            // For an edited event, this is replaced below by the event's own recipients.
            mRecipients = it.getParcelableArrayList("recipients")
            mFromPage = it.getString("from_page")
        }
        mEvent?.let {
            mTitle = it.title
            mDescription = it.description
            mStartDate = it.startsAt
            mEndDate = it.endsAt
            mRecipients = it.recipients?.allRecipients?.let { ArrayList(it) }
            mReminderAt = it.remindAt
            // Derived as the minutes from remindAt to the start. Example: remind 9:50, start 10:00
            // gives 10.
            mReminderMinutesBefore = DateUtil.minutesBetween(mReminderAt, mStartDate)
            mRecurringSettings = it.recurringEvent?.toRecurringSettings()

        }
        // Restores what onSaveInstanceState wrote. The reminder minutes are not stored, so they
        // are derived again from the saved reminder time and start.
        savedInstanceState?.let {
            mTitle = it.getString("title")
            mDescription = it.getString("description")
            mStartDate = it.getSerializable("start_date") as Date?
            mEndDate = it.getSerializable("end_date") as Date?
            mRecipients = it.getParcelableArrayList("recipients")
            mReminderAt = it.getSerializable("reminder_participants") as Date?
            mReminderMinutesBefore = DateUtil.minutesBetween(mReminderAt, mStartDate)
            mRecurringSettings = it.getParcelable("recurring_settings")
        }

        // For a new event with no saved state the start is set from now, the end is 30 minutes
        // later, and a 10-minute reminder is set.
        if (mEvent == null && savedInstanceState == null) {
            mStartDate = DateUtil.controlMinutes(Date())
            mEndDate = DateUtil.addMinutes(mStartDate, 30)

            mReminderMinutesBefore = 10
            mReminderAt = DateUtil.addMinutes(mStartDate, -mReminderMinutesBefore)
            if (DateUtil.isBeforeCurrentDate(mReminderAt)) {
                mReminderMinutesBefore = 0
                mReminderAt = null
            }
        }
    }

    /**
     * Saves the title and description from the views, because mTitle and mDescription are never
     * updated while the user types. The event type and Zoom options are not written here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val title = view?.findViewById<EditText>(R.id.etEventName)?.text?.toString()
        outState.putString("title", title)
        val description = view?.findViewById<EditText>(R.id.description)?.text?.toString()
        outState.putString("description", description)
        outState.putSerializable("start_date", mStartDate)
        outState.putSerializable("end_date", mEndDate)
        outState.putParcelableArrayList("recipients", mRecipients)
        outState.putSerializable("reminder_participants", mReminderAt)
        outState.putParcelable("recurring_settings", mRecurringSettings)
        super.onSaveInstanceState(outState)
    }

    /**
     * Each request code tags one picker, so onActivityResult can tell the results apart.
     */
    companion object {
        private const val START_DATE_REQUEST_CODE = 1300
        private const val END_DATE_REQUEST_CODE = 1301
        private const val RECIPIENTS_REQUEST_CODE = 1302
        private const val ZOOM_SETTING_REQUEST_CODE = 1305
        private const val REMIND_REQUEST_CODE = 1306
        private const val RECURRING_SETTINGS_REQUEST_CODE = 1307
        /**
         * These values are stored in mEventType and passed in by callers through newInstance.
         */
        const val EVENT_TYPE_ZOOM = 1
        const val EVENT_TYPE_TEAMS = 2
        const val EVENT_TYPE_NORMAL = 0
        /**
         * In SimpleDateFormat pattern syntax: full month name, two-digit day and year, then
         * 12-hour time with an AM/PM marker.
         */
        private const val dateFormat = "MMMM dd, yyyy @ h:mm aaa"

        /**
         * Use this overload to edit an Event directly, or to create one when event is null.
         * Recipients are copied into an ArrayList to fit the Bundle.
         */
        @JvmStatic
        fun newInstance(eventType: Int, event: Event?, recipients: List<BaseRecipient>?, fromPage: String?): EventCreationFragment {
            return EventCreationFragment().applyArguments {
                putInt("event_type", eventType)
                putParcelable("event", event)
                putParcelableArrayList("recipients", recipients?.let { ArrayList(it) })
                putString("from_page", fromPage)
            }
        }

        /**
         * Use this overload when the event sits inside a stream Message. After an update, the
         * message is sent back with its content replaced.
         */
        @JvmStatic
        fun newInstance(eventType: Int, message: Message?, recipients: List<BaseRecipient>?, fromPage: String?): EventCreationFragment {
            return EventCreationFragment().applyArguments {
                putInt("event_type", eventType)
                putParcelable("message", message)
                putParcelableArrayList("recipients", recipients?.let { ArrayList(it) })
                putString("from_page", fromPage)
            }
        }

        /**
         * Copies the server's recurrence fields into the settings the recurrence picker edits. The
         * weekday flags go in order from Monday to Sunday.
         */
        private fun RecurringEvent.toRecurringSettings(): RecurringSettings {
            return RecurringSettings(
                    recurringEndDate,
                    weeklyFrequency,
                    RecurringSettings.Days(recurringMon, recurringTue, recurringWed,  recurringThu,
                            recurringFri, recurringSat, recurringSun)
            )
        }
    }
}

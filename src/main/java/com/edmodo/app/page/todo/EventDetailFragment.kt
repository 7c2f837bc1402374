/*
 * Shows one calendar event, lets its creator or a teacher edit or delete it, lets a student
 * message the creator, and starts or joins the Zoom or Teams meeting tied to it. onCreate reads
 * the event id, origin page and permission flags from the arguments, and onViewCreated wires the
 * close and join buttons before refreshData hands loading off to loadEventAndPermissions inside a
 * UI coroutine. setContent paints the views from an Event, while mEvent, mCanEdit and mCanDelete
 * drive the title, the menu and the bottom-sheet choices. Meeting actions go through a choice
 * dialog, then either the external app or the Zoom SDK. Their callbacks set
 * mNeedEnableJoinMeetingBtn so that onResume clears the join button's spinner when the user comes
 * back.
 */
package com.edmodo.app.page.todo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.application.zoom.InitAuthSDKCallback
import com.edmodo.app.application.zoom.InitAuthSDKHelper
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.fragment
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.Lecture
import com.edmodo.app.model.datastructure.stream.RecurringEvent
import com.edmodo.app.model.datastructure.stream.RecurringSettings
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.chat.ChatUtil
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.todo.event.EventCreationActivity
import com.edmodo.app.page.todo.event.GroupRadioDialog
import com.edmodo.app.page.todo.event.OptionItem
import com.edmodo.app.track.TrackTeamsEventDetailModal
import com.edmodo.app.track.TrackZoomEventDetailModal
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AppUtil
import com.edmodo.app.util.BrowserUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.UserPermissionUtil
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.app.page.todo.refreshData as loadEventAndPermissions
import com.edmodo.app.page.todo.startZoomInApp as startMeetingInZoomApp
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.richtext.EdmRichTextView
import java.util.regex.Pattern
import us.zoom.sdk.JoinMeetingOptions
import us.zoom.sdk.JoinMeetingParams
import us.zoom.sdk.MeetingError
import us.zoom.sdk.MeetingService
import us.zoom.sdk.StartMeetingOptions
import us.zoom.sdk.StartMeetingParamsWithoutLogin
import us.zoom.sdk.ZoomError
import us.zoom.sdk.ZoomSDK

/**
 * Acts as listener for both the bottom sheet of more-info options and the recurring-delete radio
 * dialog, so edit and delete choices come back into this fragment's callbacks.
 */
class EventDetailFragment : BaseFragment(), ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener,
    GroupRadioDialog.OnActionBtnClickListener {

    /**
     * Seeded from the "event_id" argument and then overwritten by setContent with the displayed
     * event's id.
     */
    var mEventId: Long = 0
    /**
     * Origin tag, expected to be one of the FROM_* constants; it goes into the edit intents and
     * the meeting tracking calls, and stays FROM_POST when the argument is missing.
     */
    internal var mFromPage = FROM_POST
    /**
     * Stays null until the event is loaded, so isZoom, isTeams, isHost and canJoinMeeting all
     * report false before then.
     */
    var mEvent: Event? = null
    internal var moreInfoMenu: MenuItem? = null
    private var messageTeacherMenu: MenuItem? = null
    /**
     * Permission flags taken only from the arguments; canEditEvent adds role and service checks on
     * top of mCanEdit.
     */
    internal var mCanDelete: Boolean = false
    internal var mCanEdit: Boolean = false
    /**
     * Set after control is handed to the Zoom SDK; onResume reads and clears it to hide the join
     * spinner once the user returns.
     */
    internal var mNeedEnableJoinMeetingBtn = false
    /**
     * At most one recurring-delete dialog is held; it is dismissed before a new one is made and
     * cleared on every dialog callback.
     */
    private var mGroupRadioDialog: GroupRadioDialog? = null
    /**
     * Index 0 deletes only this occurrence and index 1 the following ones, matching the index test
     * in onOkClick. It is lazy because getString needs an attached context.
     */
    private val mOptionItems: List<OptionItem> by lazy {
        listOf(
            OptionItem(0, null, getString(R.string.this_event), true),
            OptionItem(1, null, getString(R.string.following_events), false)
        )
    }

    /**
     * Picks the title by meeting type. When the activity has a tvCustomTitle view, the text is
     * written there and an empty string is returned so the default title does not repeat it. For
     * example, a Zoom event shows zoom_event in the custom view and returns "".
     */
    override fun getTitle(): CharSequence {
        var title: CharSequence =
            if (isZoom()) {
                getString(R.string.zoom_event)
            } else if (isTeams()) {
                getString(R.string.teams_event)
            } else {
                getString(R.string.event)
            }
        val toolbarTitle = activity?.findViewById<TextView>(R.id.tvCustomTitle)
        if (toolbarTitle != null) {
            toolbarTitle.visibility = View.VISIBLE
            toolbarTitle.compoundDrawablePadding =
                Edmodo.getDimensionPixelSize(R.dimen.guide_spacing_4)
            toolbarTitle.text = title
            title = ""
        }
        return title
    }

    /**
     * Whether a student may message the event's creator: the creator is a teacher among the
     * user's chat members. Blocking; runs off the main thread.
     */
    private fun checkCanMessageTeacher(): Boolean = ChatUtil.isShowMsgTeacherBtn(mEvent?.creator,
        ChatUtil.transferChatRecipients(OneAPI.getService().getCompactRecipients("chat_member")))

    internal fun isZoom() = mEvent != null && mEvent!!.isZoom

    internal fun isTeams() = mEvent != null && mEvent!!.isTeams

    /**
     * True only when the event's creator id equals the signed-in user's id; a missing event or
     * creator gives false, so the user joins instead of starting.
     */
    private fun isHost(): Boolean {
        val ownerUserId = mEvent?.creator?.id
        if (ownerUserId != null && ownerUserId == Session.getCurrentUserId()) {
            return true
        }
        return false
    }
    override fun getLayoutId() = R.layout.fragment_event_detail

    /**
     * The close icon hides only the no-access banner. The join button is wired before the first
     * load so it works as soon as content arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view.findViewById(R.id.ivClose) as? ImageView)?.setOnClickListener {
            (view.findViewById<LinearLayout>(R.id.llNoAccess))?.visibility = View.GONE
        }

        (view.findViewById(R.id.btnJoinMeetingEvent) as? ProgressTextButton)?.setOnClickListener {
            onClickJoinMeetingBtn()
        }

        refreshData()
    }

    /**
     * The loading view is shown before the coroutine starts; loadEventAndPermissions runs on the
     * UI coroutine scope.
     */
    override fun refreshData() {
        showLoadingView()
        launchUI {
            loadEventAndPermissions()
        }
    }

    /**
     * Needs the editable flag and a teacher session. Zoom and Teams events also need the user's
     * permission for that service. For example, editable is true, the user is a teacher, the event
     * is Zoom and hasZoom is false, so this gives false and the edit option is hidden.
     */
    internal fun canEditEvent(): Boolean {
        return if (mEvent?.isZoom == true) {
            mCanEdit && Session.isTeacher() && UserPermissionUtil.hasZoom()
        } else if (mEvent?.isTeams == true) {
            mCanEdit && Session.isTeacher() && UserPermissionUtil.hasTeams()
        } else {
            mCanEdit && Session.isTeacher()
        }
    }

    /**
     * Comes straight from the "deletable" argument, with no role check.
     */
    internal fun canDeleteEvent() = mCanDelete

    /**
     * A null event is ignored and leaves the current views unchanged. The meeting branch reads
     * mEvent through isZoom, isTeams and canJoinMeeting rather than the event argument.
     */
    internal fun setContent(event: Event?) {
        if (event == null) {
            return
        }

        mEventId = event.id
        // The message-teacher item shows only when the creator is a teacher; an unknown creator
        // hides it.
        messageTeacherMenu?.apply {
            isVisible = event.creator?.isTeacher ?: false
        }
        view?.findViewById<TextView>(R.id.tvEventName)?.let {
            it.text = event.title
        }

        setRecipients(event.recipients?.allRecipients)
        setTimeRange(event)

        (view?.findViewById(R.id.tvDescription) as? EdmRichTextView)?.setRichText(event.description)

        setReminderText(event)

        setRecurringText(event)

        view?.findViewById<ImageView>(R.id.circleCrop)?.setBackgroundColor(getClassColor(event))


        // Keeps the thumbnail drawn above the class-colored circle behind it.
        view?.findViewById<ImageView>(R.id.imageViewThumbnail)?.bringToFront()

        if (isZoom()) {
            view?.findViewById<ImageView>(R.id.imageViewThumbnail)
                    ?.setImageResource(R.drawable.ic_zoom_40)

            // The label and enabled state both follow canJoinMeeting, so a disabled button always
            // shows the disabled wording.
            if (canJoinMeeting()) {
                view?.findViewById<ProgressTextButton>(R.id.btnJoinMeetingEvent)?.text =
                        getString(R.string.join_zoom_event)
            } else {
                view?.findViewById<ProgressTextButton>(R.id.btnJoinMeetingEvent)?.text =
                        getString(R.string.join_zoom_event_disabled)
            }

            view?.findViewById<ProgressTextButton>(R.id.btnJoinMeetingEvent)
                    ?.isEnabled = canJoinMeeting()

            (view?.findViewById(R.id.tvNoAccess) as? TextView)?.text = getString(R.string.zoom_no_access)

            (view?.findViewById(R.id.llNoAccess) as? LinearLayout)?.isGone = canJoinMeeting()
        } else if (isTeams()) {
            view?.findViewById<ImageView>(R.id.imageViewThumbnail)
                    ?.setImageResource(R.drawable.teams_mask)

            if (canJoinMeeting()) {
                view?.findViewById<ProgressTextButton>(R.id.btnJoinMeetingEvent)?.text =
                        getString(R.string.join_teams_event)
            } else {
                view?.findViewById<ProgressTextButton>(R.id.btnJoinMeetingEvent)?.text =
                        getString(R.string.join_teams_event_disabled)
            }

            view?.findViewById<ProgressTextButton>(R.id.btnJoinMeetingEvent)
                    ?.isEnabled = canJoinMeeting()

            (view?.findViewById(R.id.tvNoAccess) as? TextView)?.text = getString(R.string.teams_no_access)

            (view?.findViewById(R.id.llNoAccess) as? LinearLayout)?.isGone = canJoinMeeting()
        } else {
            // Plain events have no meeting, so the join button and the no-access banner are both
            // hidden.
            view?.findViewById<ImageView>(R.id.imageViewThumbnail)
                    ?.setImageResource(R.drawable.svg_ic_event_20)
            (view?.findViewById(R.id.btnJoinMeetingEvent) as? ProgressTextButton)?.visibility = View.GONE
            (view?.findViewById(R.id.llNoAccess) as? LinearLayout)?.visibility = View.GONE
        }
    }

    /**
     * The reminder is the minute gap from remindAt to startsAt, as computed by
     * DateUtil.minutesBetween. A missing remindAt or a gap of 0 shows no_reminder. If the gap
     * comes back as 15, the text is remind_participants_time formatted with 15.
     */
    private fun setReminderText(event: Event?) {
        if (event?.remindAt != null) {
            val startsAt = event.startsAt
            val remindAt = event.remindAt
            val minDiff = DateUtil.minutesBetween(remindAt, startsAt)
            if (minDiff != 0) {
                view?.findViewById<TextView>(R.id.tvReminder)?.text = getString(R.string.remind_participants_time, minDiff)
            } else {
                view?.findViewById<TextView>(R.id.tvReminder)?.text = getString(R.string.no_reminder)
            }
        } else {
            view?.findViewById<TextView>(R.id.tvReminder)?.text = getString(R.string.no_reminder)
        }
    }

    /**
     * Only the weekly frequency is shown; the chosen weekdays and end date in the converted
     * settings are not used here. A frequency of 2 selects the plural form for 2 of
     * repeats_x_every_week.
     */
    private fun setRecurringText(event: Event?) {
        if (event?.recurringEvent != null) {
            val settings = event.recurringEvent!!.toRecurringSettings()
            val frequency = settings.frequency
            view?.findViewById<TextView>(R.id.tvRepeat)?.text = Edmodo.getQuantityString(R.plurals.repeats_x_every_week, frequency)
        } else {
            view?.findViewById<TextView>(R.id.tvRepeat)?.text = getString(R.string.does_not_repeat)
        }
    }

    /**
     * Builds "start - end". When start and end fall on the same day only the end hour is appended;
     * otherwise the full end date is used.
     */
    private fun setTimeRange(event: Event) {
        val sb = StringBuilder()
        sb.append(DateUtil.getDateForPlannerEvent(event.startsAt))
        sb.append(" - ")
        if (DateUtil.isSameDay(event.startsAt, event.endsAt)) {
            sb.append(DateUtil.getHourForPlanner(event.endsAt))
        } else {
            sb.append(DateUtil.getDateForPlannerEvent(event.endsAt))
        }
        view?.findViewById<TextView>(R.id.tvTimeRange)?.text = sb.toString()
    }

    /**
     * Drops null recipients and null names, then joins the rest with ", ". For example, names A,
     * null and B give "A, B" inside send_to_xx. An empty or missing list blanks the field.
     */
    private fun setRecipients(recipientList: List<BaseRecipient?>?) {
        val recipients = recipientList?.mapNotNull { it?.name }
        if (!recipients.isNullOrEmpty()) {
            view?.findViewById<TextView>(R.id.tvSendTo)
                    ?.text = getString(R.string.send_to_xx, recipients.joinToString())
        } else {
            view?.findViewById<TextView>(R.id.tvSendTo)?.text = ""
        }
    }

    /**
     * Inflation happens inside a coroutine so the chat-membership check can suspend on the IO
     * dispatcher. Menu items appear only after that coroutine resumes. More-info is visible when
     * either edit or delete is allowed.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        fragment.launchUI {
            inflater.inflate(R.menu.menu_event_or_task_detail, menu)
            moreInfoMenu = menu.findItem(R.id.actionMoreInfo)
            moreInfoMenu?.setVisible(canEditEvent() || canDeleteEvent())

            // Before the event is loaded there is no teacher to check; refreshData makes the menu again.
            val canMessageTeacher = mEvent != null && withIO {
                checkCanMessageTeacher()
            }
            // When messaging is not possible the item is removed rather than hidden, so
            // onOptionsItemSelected never sees it.
            if (canMessageTeacher) {
                messageTeacherMenu = menu.findItem(R.id.actionMessageTeacher)
                messageTeacherMenu?.isVisible = mEvent?.creator?.isTeacher == true
            } else {
                menu.removeItem(R.id.actionMessageTeacher)
            }
        }
    }

    /**
     * More-info opens a bottom sheet with edit and delete only where permitted and cancel always;
     * the null slots are filtered out before the sheet is built.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionMoreInfo -> {
                val appContentType = getString(R.string.event)
                // ".*" matches the whole label, so the full text of each option is styled black by
                // linkifyString.
                val myPattern = Pattern.compile(".*")
                val linkifiedRule = LinkifiedRule(myPattern, R.color.black, false, null)
                val moreOptionItemList = arrayOf(
                    if (canEditEvent()) {
                        BottomSheetOption(
                            OPTION_EDIT_EVENT,
                            R.drawable.ic_svg_edit,
                            LinkUtil.linkifyString(
                                getString(
                                    R.string.edit_post_type,
                                    appContentType
                                ), linkifiedRule
                            ) as Spannable
                        )
                    } else {
                        null
                    },
                    if (canDeleteEvent()) {
                        BottomSheetOption(
                            OPTION_DELETE_EVENT,
                            R.drawable.ic_svg_delete,
                            LinkUtil.linkifyString(
                                getString(
                                    R.string.delete_post_type,
                                    appContentType
                                ), linkifiedRule
                            ) as Spannable
                        )
                    } else {
                        null
                    },
                    BottomSheetOption(
                        OPTION_CANCEL, LinkUtil.linkifyString(
                            getString(
                                R.string.cancel
                            ), linkifiedRule
                        ) as Spannable
                    )
                )

                val fragment = ListSelectionBottomSheetFragment.newInstance(
                    "", moreOptionItemList.filterNotNull()
                )
                fragment.setListener(this)
                fragment.showOnResume(this@EventDetailFragment)
            }
            // Opens a chat with the creator, prefilled from the event's content text. If the
            // creator is not loaded yet, only a toast is shown.
            R.id.actionMessageTeacher -> {
                mEvent?.creator?.let {
                    ChatUtil.messageTeacher(
                        activity, it.id,
                        R.string.event_reply_message, mEvent?.contentText
                    )
                } ?: ToastUtil.showShort(R.string.still_fetching_data)
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        // Both handled items report the event as consumed; other ids fall through to the
        // superclass.
        return true
    }

    /**
     * Edit picks the creation screen variant that matches the meeting type, and its result returns
     * under Code.EVENT_EDIT to onActivityResult. OPTION_CANCEL has no branch, so choosing it does
     * nothing here.
     */
    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        when (option.id) {
            OPTION_EDIT_EVENT -> {
                if (isZoom()) {
                    ActivityUtil.startActivityForResult(
                        this@EventDetailFragment,
                        EventCreationActivity.editZoomEventIntent(mEvent, mFromPage),
                        Code.EVENT_EDIT
                    )
                } else if (isTeams()) {
                    ActivityUtil.startActivityForResult(
                        this@EventDetailFragment,
                        EventCreationActivity.editTeamsEventIntent(mEvent, mFromPage),
                        Code.EVENT_EDIT
                    )
                } else {
                    ActivityUtil.startActivityForResult(
                        this@EventDetailFragment,
                        EventCreationActivity.editEventIntent(mEvent, mFromPage),
                        Code.EVENT_EDIT
                    )
                }
            }
            OPTION_DELETE_EVENT -> showDeleteMessageDialog()
        }
    }

    /**
     * Recurring events need a choice of scope, so the radio dialog is used, and any earlier one is
     * dismissed first. A single event gets a plain confirm dialog that deletes only this
     * occurrence.
     */
    private fun showDeleteMessageDialog() {
        if (mEvent?.recurringEvent != null) {
            mGroupRadioDialog?.dismiss()
            mGroupRadioDialog = GroupRadioDialog(
                    getString(R.string.delete_recurring_event),
                    mOptionItems, this)
            mGroupRadioDialog?.showOnResume(this)
        } else {
            AlertDialogFactory.showDeleteEventDialog(
                activity
            ) { _, _ -> deleteEvent(false) }
        }
    }

    /**
     * deleteAllRecur true matches the following_events choice and false matches this_event. The
     * work runs in DeleteEventCoroutine on the UI scope.
     */
    private fun deleteEvent(deleteAllRecur: Boolean) {
        launchUI {
            DeleteEventCoroutine(this@EventDetailFragment, deleteAllRecur).run()
        }
    }

    /**
     * A lecture is required for both services. For Zoom, the creator starts the meeting and anyone
     * else joins it. The click is tracked after the flow is chosen, whatever that flow later does.
     * With no lecture, only an error toast appears.
     */
    private fun onClickJoinMeetingBtn() {
        if (mEvent?.lecture != null && isZoom()) {
            val resourceId = mEvent?.lecture?.resourceId
            if (isHost()) {
                startZoomMeeting(resourceId)
            } else {
                joinZoomMeeting(resourceId)
            }
            TrackZoomEventDetailModal.ZoomJoinBtnClick().send(mFromPage)
        } else if (mEvent?.lecture != null && isTeams()) {
            startTeamsMeeting(mEvent?.lecture)
            TrackTeamsEventDetailModal.TeamsJoinBtnClick().send(mFromPage)
        } else {
            ToastUtil.showShort(R.string.meeting_join_error)
        }
    }

    /**
     * Runs once per SDK hand-off: the flag is cleared before the spinner is hidden, so later
     * resumes leave the button alone.
     */
    override fun onResume() {
        super.onResume()
        if (mNeedEnableJoinMeetingBtn) {
            mNeedEnableJoinMeetingBtn = false
            showJoinMeetingBtnProgressIndicator(false)
        }
    }

    /**
     * Missing meeting settings give an error toast, but a null joinWebUrl leaves the click with no
     * visible effect.
     */
    private fun startTeamsMeeting(lecture: Lecture?) {
        val meetingSettings = lecture?.meetingSettings
        if (meetingSettings == null) {
            ToastUtil.showShort(R.string.meeting_join_error)
            return
        }

        meetingSettings.joinWebUrl?.let {
            if (AppUtil.checkPackInfo("com.microsoft.teams")) {
                // url needs to be replaced to start with msteams to open teams app
                var joinUrl = it.replace("https", "msteams")

                val intent = Intent()
                intent.data = Uri.parse(joinUrl)
                // NEW_TASK lets the Teams app start in its own task instead of on this activity's
                // back stack.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } else {
                BrowserUtil.launchToExternalBrowser(context, it)
            }
        }
    }

    /**
     * Offers two routes. The first listener starts the meeting through the installed Zoom app, and
     * the second uses the SDK inside this app. Each listener dismisses the dialog first.
     */
    private fun startZoomMeeting(resourceId: String?) {
        AlertDialogFactory.showOpenZoomDialog(
                activity,
                { dialog, _ ->
                    dialog.dismiss()
                    startZoomInApp(resourceId)
                },
                { dialog, _ ->
                    dialog.dismiss()
                    startZoomInEdmodo(resourceId)
                })
    }

    /**
     * If the Zoom app is missing, its store listing opens instead. A null resourceId makes the
     * coroutine do nothing.
     */
    private fun startZoomInApp(resourceId: String?) {
        if (AppUtil.checkPackInfo("us.zoom.videomeetings")) {
            launchUI {
                resourceId?.let { startMeetingInZoomApp(it) }
            }
        } else {
            ActivityUtil.startActivity(
                context,
                AppUtil.getIntentForMarket("us.zoom.videomeetings")
            )
        }
    }

    /**
     * No spinner is shown for the host path, unlike the join paths. A null resourceId does
     * nothing.
     */
    private fun startZoomInEdmodo(resourceId: String?) {
        launchUI {
            resourceId?.let { StartZoomInEdmodoTask(this@EventDetailFragment, it).run() }
        }
    }

    /**
     * Initializes the Zoom SDK and, on success, starts the meeting as an API user with the given
     * access token and meeting number, without a Zoom login. An init failure shows both error
     * codes. Any exception in the callback becomes a generic error toast.
     */
    internal fun startMeeting(
        context: Context?,
        meetingId: String?,
        userID: String?,
        token: String?
    ) {
        InitAuthSDKHelper.initSDK(activity, object : InitAuthSDKCallback {
            override fun onZoomSDKInitializeResult(errorCode: Int, internalErrorCode: Int) {
                try {
                    if (errorCode != ZoomError.ZOOM_ERROR_SUCCESS) {
                        ToastUtil.showShort(
                            getString(
                                R.string.meeting_join_error_with_code,
                                errorCode,
                                internalErrorCode
                            )
                        )
                    } else {
                        val options = StartMeetingOptions()
                        val params = StartMeetingParamsWithoutLogin()
                        params.userId = userID
                        params.userType = MeetingService.USER_TYPE_API_USER
                        params.zoomAccessToken = token
                        params.meetingNo = meetingId
                        val status =
                            ZoomSDK.getInstance().meetingService
                                .startMeetingWithParams(
                                    context,
                                    params,
                                    options
                                )
                        if (status != MeetingError.MEETING_ERROR_SUCCESS) {
                            ToastUtil.showShort(
                                getString(
                                    R.string.meeting_start_error,
                                    status.toString()
                                )
                            )
                        }
                        // Set even when the start status was an error, so the spinner is still
                        // reset on the next resume.
                        mNeedEnableJoinMeetingBtn = true
                    }
                } catch (e: Exception) {
                    ToastUtil.showShort(R.string.meeting_join_error)
                }

            }
        })
    }

    /**
     * Same two-route dialog as the host path, leading to the join variants.
     */
    private fun joinZoomMeeting(resourceId: String?) {
        AlertDialogFactory.showOpenZoomDialog(
                activity,
                { dialog, _ ->
                    dialog.dismiss()
                    joinZoomInApp(resourceId)
                },
                { dialog, _ ->
                    dialog.dismiss()
                    joinZoomInEdmodo(resourceId)
                })
    }

    /**
     * The spinner is shown only when the Zoom app is installed. A null resourceId clears it again
     * through showMeetingJoinErrorMessage. When the app is missing, the store listing opens and no
     * spinner is shown.
     */
    private fun joinZoomInApp(resourceId: String?) {
        if (AppUtil.checkPackInfo("us.zoom.videomeetings")) {
            showJoinMeetingBtnProgressIndicator(true)
            launchUI {
                resourceId?.let { JoinZoomInAppCoroutine(this@EventDetailFragment, it).run() }
                    ?: showMeetingJoinErrorMessage()
            }
        } else {
            ActivityUtil.startActivity(
                context,
                AppUtil.getIntentForMarket("us.zoom.videomeetings")
            )
        }
    }

    /**
     * The spinner goes on before the coroutine. A null resourceId turns it off again with an error
     * toast.
     */
    private fun joinZoomInEdmodo(resourceId: String?) {
        showJoinMeetingBtnProgressIndicator(true)
        launchUI {
            resourceId?.let { JoinZoomInEdmodoCoroutine(this@EventDetailFragment, it).run() }
                ?: showMeetingJoinErrorMessage()
        }
    }

    /**
     * Joins as a guest with the meeting number and password after SDK init. Failures and
     * exceptions clear the spinner right away. On success the join call's return value is not
     * checked, and the flag defers clearing the spinner to onResume.
     */
    internal fun joinMeeting(
        context: Context?,
        meetingNumber: String?,
        meetingPassword: String?
    ) {
        InitAuthSDKHelper.initSDK(activity, object : InitAuthSDKCallback {
            override fun onZoomSDKInitializeResult(errorCode: Int, internalErrorCode: Int) {
                try {
                    if (errorCode != ZoomError.ZOOM_ERROR_SUCCESS) {
                        ToastUtil.showShort(
                                getString(
                                        R.string.meeting_join_error_with_code,
                                        errorCode,
                                        internalErrorCode
                                )
                        )
                        showJoinMeetingBtnProgressIndicator(false)
                    } else {
                        val options = JoinMeetingOptions()
                        val params = JoinMeetingParams()
                        params.meetingNo = meetingNumber
                        params.password = meetingPassword
                        ZoomSDK.getInstance().meetingService.joinMeetingWithParams(
                                context,
                                params,
                                options
                        )
                        mNeedEnableJoinMeetingBtn = true
                    }
                } catch (e: Exception) {
                    ToastUtil.showShort(R.string.meeting_join_error)
                    showJoinMeetingBtnProgressIndicator(false)
                }
            }
        })
    }

    /**
     * Clears the spinner before the toast so the button is usable again.
     */
    internal fun showMeetingJoinErrorMessage() {
        showJoinMeetingBtnProgressIndicator(false)
        ToastUtil.showShort(R.string.meeting_join_error)
    }

    internal fun showJoinMeetingBtnProgressIndicator(shouldShow: Boolean) {
        view?.findViewById<ProgressTextButton>(R.id.btnJoinMeetingEvent)
                ?.showProgressIndicator(shouldShow)
    }

    /**
     * False when there is no event, no lecture, or no canJoin value.
     */
    private fun canJoinMeeting() = mEvent?.lecture?.canJoin ?: false

    /**
     * The edited event comes back in the "event" extra and setContent redraws the views from it.
     * Any other result code leaves the screen unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Code.EVENT_EDIT -> {
                if (resultCode == Activity.RESULT_OK) {
                    val event = data?.getParcelableExtra<Event?>("event")
                    setContent(event)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Resets the SDK init helper before the fragment is torn down.
     */
    override fun onDestroy() {
        InitAuthSDKHelper.reset()
        super.onDestroy()
    }

    /**
     * Close and cancel just drop the dialog, without deleting anything.
     */
    override fun onCloseClick() {
        mGroupRadioDialog?.dismiss()
        mGroupRadioDialog = null
    }

    /**
     * The dialog is cleared before deletion starts. Any index other than 0 deletes the following
     * occurrences as well.
     */
    override fun onOkClick(optionItem: OptionItem) {
        mGroupRadioDialog?.dismiss()
        mGroupRadioDialog = null

        if (optionItem.index == 0) {
            deleteEvent(false)
        } else {
            deleteEvent(true)
        }
    }

    override fun onCancelClick() {
        mGroupRadioDialog?.dismiss()
        mGroupRadioDialog = null
    }

    /**
     * Bundle.getBoolean yields false for missing keys, so edit and delete stay off unless the
     * caller passed them. A missing from_page keeps FROM_POST. setHasOptionsMenu is needed for
     * onCreateOptionsMenu to run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            mEventId = getLong("event_id")
            mFromPage = getString("from_page") ?: mFromPage
            mCanDelete = getBoolean("deletable")
            mCanEdit = getBoolean("editable")
        }
        setHasOptionsMenu(true)
    }

    /**
     * Writes the same keys that onCreate reads from the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.apply {
            putLong("event_id", mEventId)
            putString("from_page", mFromPage)
            putBoolean("deletable", mCanDelete)
            putBoolean("editable", mCanEdit)
        }
        super.onSaveInstanceState(outState)
    }

    companion object {

        /**
         * Passes only the id and origin. For example, newInstance(42, FROM_PLANNER_PAGE) leaves
         * mCanEdit and mCanDelete false, so the more-info item stays hidden.
         */
        @JvmStatic
        fun newInstance(eventId: Long, fromPage: String?) = applyArguments(EventDetailFragment()) {
            putLong("event_id", eventId)
            putString("from_page", fromPage)
        }

        /**
         * Uses the first recipient group's hex color. With no group or an empty color, the default
         * class_color_49 is used.
         */
        private fun getClassColor(event: Event?): Int {
            val recipientGroup =
                event?.recipients?.groups?.getOrNull(0)

            return if (recipientGroup?.hexColor.isNullOrEmpty()) {
                Edmodo.getColorById(R.color.class_color_49)
            } else {
                Color.parseColor(recipientGroup?.hexColor)
            }
        }

        /**
         * Copies the end date, the weekly frequency and the seven day flags, in Monday-to-Sunday
         * order, into RecurringSettings.
         */
        private fun RecurringEvent.toRecurringSettings(): RecurringSettings {
            return RecurringSettings(
                recurringEndDate,
                weeklyFrequency,
                RecurringSettings.Days(
                    recurringMon,
                    recurringTue,
                    recurringWed,
                    recurringThu,
                    recurringFri,
                    recurringSat,
                    recurringSun
                )
            )
        }

        /**
         * Origin tags passed through mFromPage into edit intents and tracking.
         */
        const val FROM_POST = "post"
        const val FROM_PLANNER_PAGE = "planner_page"
        const val FROM_MINI_CAL = "mini_cal"
        const val FROM_PUSH_NOTIFICATION = "push_notification"
        const val FROM_BELL_NOTIFICATION = "bell_notification"

        /**
         * Ids matched in onBottomSheetOptionSelected.
         */
        private const val OPTION_EDIT_EVENT = 1
        private const val OPTION_DELETE_EVENT = 2
        private const val OPTION_CANCEL = 3
    }
}

/*
 * Builds and refreshes the account settings screen, where each row (school, profile URL, phone,
 * name, birthday, emails, password, location, time zone, about, delete account) shows a label, an
 * optional value and a tap target. onViewCreated binds the rows once, and onResume first draws
 * them from the values Session already holds, then starts coroutines whose results redraw parts of
 * the screen as each one finishes. Every row click goes through the single onClick, which
 * dispatches on view id to an editor activity or a dialog. The school row changes with the
 * self-join A/B flag and the user's join status. A library-storage panel is filled from the base
 * class's init-data cycle (getCacheKey, getInitData, onInitDataAvailable), which is keyed by user
 * id.
 */
package com.edmodo.app.page.profile.settings

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseDataFragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.LibraryStorage
import com.edmodo.app.model.isSchoolCanDoCancelJoinRequest
import com.edmodo.app.model.isSchoolCanDoJoin
import com.edmodo.app.model.isSchoolCanDoNothing
import com.edmodo.app.model.isSchoolCanDoSwitch
import com.edmodo.app.model.isSchoolEmpty
import com.edmodo.app.model.isSchoolHomeOrHigherEdu
import com.edmodo.app.model.isSchoolJoined
import com.edmodo.app.model.isSchoolPending
import com.edmodo.app.model.isSchoolReject
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.ServerNetworkError
import com.edmodo.app.model.obtainSchoolStatus
import com.edmodo.app.page.auth.deleteaccount.DeleteAccountActivity
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.page.common.JoinSchoolDialog
import com.edmodo.app.page.community.SelectSchoolActivity
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AppUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.util.StringUtil
import com.edmodo.app.util.TimeZoneHelper
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.UserTitleUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.core.kotlin.withUI
import com.google.firebase.iid.FirebaseInstanceId
import java.util.Calendar

/**
 * Acts as the click listener for every settings row and as the listener for the change-password
 * and join-school dialogs, so callbacks from those dialogs come back into this fragment.
 * LibraryStorage is the init-data type that BaseDataFragment loads and hands to
 * onInitDataAvailable.
 */
class SettingsFragment : BaseDataFragment<LibraryStorage>(), View.OnClickListener,
        AlertDialogFactory.ChangePasswordDialogListener, JoinSchoolDialog.JoinSchoolDialogListener {

    /**
     * The school-related views below are nullable and accessed with ?., so a layout that lacks one
     * of these children skips that update instead of failing. The lateinit rows must be bound in
     * onViewCreated before onResume touches them.
     */
    private lateinit var schoolView: View
    private var schoolNameJoinedTextView: TextView? = null
    private var schoolRejectedTextView: TextView? = null
    private var layoutSchoolPendingName: ViewGroup? = null
    private var schoolPenddingEnterpriseImageView: ImageView? = null
    private var schoolStatusTextView: TextView? = null
    private var schoolNamePendingTextView: TextView? = null
    private var schoolArrowImageView: ImageView? = null
    private var cancelRequestTextView: TextView? = null
    private var schoolTipsView: ViewGroup? = null
    private var schoolTipsContentView: TextView? = null
    private lateinit var profileUrlValueTextView: TextView
    private lateinit var phoneNumberValueTextView: TextView
    private lateinit var fullNameValueTextView: TextView
    private lateinit var birthdayValueTextView: TextView
    private lateinit var birthdayIvArrow: View
    private lateinit var primaryEmailValueTextView: TextView
    private lateinit var secondaryEmailValueTextView: TextView
    private lateinit var passwordView: View
    private lateinit var locationValueTextView: TextView
    private lateinit var timeZoneValueTextView: TextView
    private lateinit var showFcmTokenValueTextView: TextView
    private lateinit var libraryInfoView: View
    private lateinit var libraryInfoTitleTextView: TextView
    private lateinit var libraryInfoDetailTextView: TextView
    private lateinit var deleteAccount: ConstraintLayout

    /**
     * Holds the join-school dialog currently shown from the school row, so a second tap can
     * dismiss it before opening a new one.
     */
    private var mJoinSchoolDialog: JoinSchoolDialog? = null
    /**
     * These ids are used both to look the rows up in onViewCreated and as the branches of the when
     * in onClick, so a row's lookup id and its click id stay the same value.
     */
    private val schoolViewId = R.id.school
    private val schoolTipsViewId = R.id.schoolTips
    private val profileUrlViewId = R.id.profileUrl
    private val phoneNumberViewId = R.id.phoneNumber
    private val avatarViewId = R.id.avatar
    private val fullNameViewId = R.id.fullName
    private val birthdayViewId = R.id.birthday
    private val primaryEmailViewId = R.id.primaryEmail
    private val secondaryEmailViewId = R.id.secondaryEmail
    private val passwordViewId = R.id.password
    private val locationViewId = R.id.location
    private val timeZoneViewId = R.id.timeZone
    private val showFcmTokenViewId = R.id.showFcmToken
    private val libraryInfoViewId = R.id.libraryInfo
    private val libraryInfoTitleViewId = R.id.libraryInfoTitle
    private val libraryInfoDetailViewId = R.id.libraryInfoDetail
    private val aboutViewId = R.id.about
    private val deleteAccountId = R.id.deleteAccount

    /**
     * Created lazily on first use, which is the first setUserInfo call that formats the time zone.
     */
    private val timeZoneHelper: TimeZoneHelper by lazy {
        TimeZoneHelper()
    }

    override fun getLayoutId() = R.layout.edmodo_fragment_settings

    /**
     * Binding happens once per view; values are filled later in onResume, so this method only sets
     * labels, fixed texts and which rows are visible.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        schoolView = view.findViewById(schoolViewId)
        schoolNameJoinedTextView = schoolView.findViewById<TextView>(R.id.tvJoinedSchoolName)
        schoolRejectedTextView = schoolView.findViewById<TextView>(R.id.tvJoinedReject)
        schoolNamePendingTextView = schoolView.findViewById<TextView>(R.id.tvValue)
        layoutSchoolPendingName = schoolView.findViewById<ViewGroup>(R.id.layoutPendingSchoolPanel)
        schoolPenddingEnterpriseImageView = schoolView.findViewById<ImageView>(R.id.ivEnterprise)
        schoolStatusTextView = schoolView.findViewById<TextView>(R.id.tvStatus)
        schoolTipsView = view.findViewById<ViewGroup>(schoolTipsViewId)
        schoolTipsContentView = schoolTipsView?.findViewById<TextView>(R.id.textviewEnterpriseTips)

        schoolArrowImageView = schoolView.findViewById<ImageView>(R.id.ivSchoolArrow)
        cancelRequestTextView = schoolView.findViewById<TextView>(R.id.tvCancelRequest)

        // && binds tighter than ||, so teachers always get the school row and students get it only
        // when self-join is enabled.
        if (Session.isTeacher() || Session.isStudent() && ABTestUtils.isSelfJoinSchoolEnable()) {
            schoolView.visibility = View.VISIBLE

            val schoolName = schoolView.findViewById<TextView>(R.id.tvName)
            schoolName.text = getString(R.string.settings_school)
        }

        profileUrlValueTextView = initItemView(view, profileUrlViewId,
                getString(R.string.settings_profile_url))
                .findViewById(R.id.tvValue)
        phoneNumberValueTextView = initItemView(view, phoneNumberViewId,
                getString(R.string.settings_phone_number))
                .findViewById(R.id.tvValue)
        // The avatar row is a label-only row: its value text is hidden and a tap opens the upload
        // dialog through SettingsActivity.
        initItemView(view, avatarViewId, getString(R.string.settings_change_avatar))
                .findViewById<TextView>(R.id.tvValue)
                .visibility = View.GONE
        fullNameValueTextView = initItemView(view, fullNameViewId,
                getString(R.string.settings_full_name))
                .findViewById(R.id.tvValue)
        // Teachers edit only a birth year, while other users see the full birthday; setBirthday
        // trims the value to match.
        val birthdayTitleId = if (Session.isTeacher()) {
            R.string.settings_birth_year
        } else {
            R.string.settings_birthday
        }
        val birthday = initItemView(view, birthdayViewId, getString(birthdayTitleId))
        // The row is shown only for a role whose A/B flag enables birth input; a user who is
        // neither teacher nor student never sees it.
        birthday.visibility = if (Session.isTeacher() && ABTestUtils.isTeacherBirthInputEnabled() ||
                Session.isStudent() && ABTestUtils.isStudentBirthInputEnabled()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        birthdayIvArrow = birthday.findViewById(R.id.ivArrow)
        birthdayValueTextView = birthday.findViewById<TextView>(R.id.tvValue)

        primaryEmailValueTextView = initItemView(view, primaryEmailViewId,
                getString(R.string.settings_primary_email))
                .findViewById(R.id.tvValue)

        val secondaryEmailView = initItemView(view, secondaryEmailViewId,
                getString(R.string.settings_secondary_email))
        secondaryEmailValueTextView = secondaryEmailView
                .findViewById(R.id.tvValue)
        secondaryEmailView.visibility = if (Session.isStudent()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // Shows a fixed placeholder instead of the real password; setUserInfo hides the whole row
        // for sync-enabled accounts.
        passwordView = initItemView(view, passwordViewId, getString(R.string.settings_password))
        passwordView.findViewById<TextView>(R.id.tvValue)
                .text = getString(R.string.settings_password_default)
        locationValueTextView = initItemView(view, locationViewId,
                getString(R.string.settings_location))
                .findViewById(R.id.tvValue)
        timeZoneValueTextView = initItemView(view, timeZoneViewId,
                getString(R.string.settings_time_zone))
                .findViewById(R.id.tvValue)

        // The FCM token row exists only when debug settings are on; its value text stays hidden
        // and a tap shows the current token in a dialog whose text can be selected.
        if (AppSettings.current.isDebugSettingEnabled) {
            val parent = initItemView(view, showFcmTokenViewId, getString(R.string.show_fcm_token))
            showFcmTokenValueTextView = parent.findViewById(R.id.tvValue)
            showFcmTokenValueTextView.visibility = View.GONE
            parent.visibility = View.VISIBLE
            parent.setOnClickListener { AlertDialogFactory.showSelectableTextDialog(activity, FirebaseInstanceId.getInstance().token) }
        }

        libraryInfoView = view.findViewById(libraryInfoViewId)
        libraryInfoTitleTextView = view.findViewById(libraryInfoTitleViewId)
        libraryInfoDetailTextView = view.findViewById(libraryInfoDetailViewId)

        // The about row's label carries the app version and its value the current calendar year,
        // read each time the view is created.
        initItemView(view, aboutViewId, getString(R.string.about_version, AppUtil.versionName))
                .findViewById<TextView>(R.id.tvValue)
                .text = getString(R.string.about_company, Calendar.getInstance().get(Calendar.YEAR).toString())

        // findViewById also returns the view it is called on when that view's own id matches, so
        // initItemView can receive the row itself here and still label and wire it.
        deleteAccount = view.findViewById(deleteAccountId)
        // delete account
        initItemView(deleteAccount,deleteAccountId,getString(R.string.delete_account))
    }

    /**
     * Draws from Session right away, so the screen is never empty, then getCurrentUser fetches
     * fresh data and redraws the parts that change.
     */
    override fun onResume() {
        super.onResume()

        setUserInfo()
        getCurrentUser()
    }

    /**
     * Every row layout is assumed to have a tvName child; the click listener is this fragment, so
     * taps end up in onClick keyed on resId. Returns the row so callers can find its tvValue.
     */
    private fun initItemView(view: View, resId: Int, name: String): View {
        val itemView = view.findViewById<View>(resId)
        itemView.setOnClickListener(this)
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
        tvName.text = name

        return itemView
    }

    /**
     * Reads only Session, so it can run before and after the network refresh in getCurrentUser.
     * Any value that is blank or null hides its value text but leaves the row and its label
     * visible.
     */
    private fun setUserInfo() {
        setSchool()

        val vanity = Session.getCurrentUserVanity()
        // Visibility is decided from the raw vanity before the text is built, because the
        // formatted URL always contains the prefix and would never be blank.
        setItemVisibility(vanity, profileUrlValueTextView)
        profileUrlValueTextView.text = getString(R.string.settings_profile_url_value,
                AppSettings.current.settingsProfileUrlPrefix, vanity)

        val phoneNumber = Session.getCurrentUserPrimaryPhoneNumber()
        setPhoneNumber(phoneNumber)

        // Teachers get a title prefix from getTitleValue in front of first and last name; other
        // users get first and last name only.
        if (Session.isTeacher()) {
            setItemValue(fullNameValueTextView,
                    getString(R.string.all_name_template,
                            getTitleValue(Session.getCurrentUserTitle()),
                            Session.getCurrentUserFirstName(),
                            Session.getCurrentUserLastName()))
        } else {
            setItemValue(fullNameValueTextView,
                    getString(R.string.full_name_template,
                            Session.getCurrentUserFirstName(), Session.getCurrentUserLastName()))
        }

        setBirthday(Session.getCurrentUserBirthday())

        setItemValue(primaryEmailValueTextView, Session.getCurrentUserEmail())

        setItemValue(secondaryEmailValueTextView, Session.getCurrentUserSecondaryEmail())

        // Sync-enabled accounts hide the password row entirely, which also removes its click
        // target.
        if (Session.isCurrentUserSyncEnabled()) {
            passwordView.visibility = View.GONE
        } else {
            passwordView.visibility = View.VISIBLE
        }

        setItemValue(locationValueTextView, Session.getCurrentUserLocation())
        // The helper may not match the stored zone, and a null result hides the value through
        // setItemValue.
        val timeZone = timeZoneHelper.getTimeZone(Session.getCurrentUserTimeZone())
        setItemValue(timeZoneValueTextView, timeZone?.name)
    }

    /**
     * With self-join on, the status branch decides which of the joined name, rejected text and
     * pending panel are shown, and a separate action branch decides the arrow and what a tap does.
     * With self-join off, only teachers see the row, with the joined school name or else the
     * pending one. Users who are neither teacher nor student are left unchanged when self-join is
     * on.
     */
    private fun setSchool() {
        if (ABTestUtils.isSelfJoinSchoolEnable()) {

            if (Session.isTeacher() || Session.isStudent()) {
                val status = obtainSchoolStatus()
                if (isSchoolEmpty(status)) {
                    schoolNameJoinedTextView?.isVisible = false
                    schoolRejectedTextView?.isVisible = false
                    layoutSchoolPendingName?.isVisible = false
                    setSchoolTips(false)
                } else if (isSchoolReject(status)) {
                    schoolNameJoinedTextView?.isVisible = false
                    schoolRejectedTextView?.isVisible = true
                    layoutSchoolPendingName?.isVisible = false
                    setSchoolTips(false)
                } else if (isSchoolJoined(status) || isSchoolPending(status)) {
                    schoolRejectedTextView?.isVisible = false
                    if (isSchoolJoined(status)) {
                        // For a joined school the name is hidden when isSchoolHomeOrHigherEdu
                        // holds, and the end-side enterprise icon is shown only for an enterprise
                        // school.
                        schoolNameJoinedTextView?.isVisible = !isSchoolHomeOrHigherEdu()
                        layoutSchoolPendingName?.isVisible = false
                        schoolNameJoinedTextView?.text = Session.getCurrentUserSchoolName()
                        showEnterpriseIcon(ABTestUtils.isSelfJoinSchoolEnable() && Session.isCurrentUserSchoolEnterprise())
                    } else {
                        schoolNameJoinedTextView?.isVisible = false
                    }

                    // A pending request shows its own name, an enterprise mark, the pending status
                    // text and the tips, and wires the cancel link to cancelRequestJoinSchool.
                    if (isSchoolPending(status)) {
                        layoutSchoolPendingName?.isVisible = true
                        schoolNamePendingTextView?.text = Session.getCurrentUserPendingSchoolName()
                        schoolPenddingEnterpriseImageView?.isVisible = ABTestUtils.isSelfJoinSchoolEnable() && Session.isCurrentUserPendingSchoolEnterprise()
                        schoolStatusTextView?.text = getString(R.string.self_join_pending_status)
                        setSchoolTips(true)
                        cancelRequestTextView?.setOnClickListener { cancelRequestJoinSchool() }
                    } else {
                        layoutSchoolPendingName?.isVisible = false
                        setSchoolTips(false)
                    }
                }


                // When no action is allowed, an enterprise school still gets an arrow that opens
                // the change-school dialog; otherwise the row is not clickable. The last three
                // branches are the same: the arrow shows and a tap goes to onClick, which opens
                // the join dialog.
                if (isSchoolCanDoNothing()) {
                    val showArrow = ABTestUtils.isSelfJoinSchoolEnable() && Session.isCurrentUserSchoolEnterprise()
                    schoolArrowImageView?.isVisible = showArrow
                    if (showArrow) {
                        schoolView.setOnClickListener {
                            AlertDialogFactory.showChangeSchoolDialog(activity)
                        }
                    } else {
                        schoolView.setOnClickListener(null)
                    }
                } else if (isSchoolCanDoCancelJoinRequest()) {
                    schoolArrowImageView?.isVisible = false
                    schoolView.setOnClickListener(null)
                } else if (isSchoolCanDoJoin()) {
                    schoolArrowImageView?.isVisible = true
                    schoolView.setOnClickListener(this)
                } else if (isSchoolCanDoSwitch()) {
                    schoolArrowImageView?.isVisible = true
                    schoolView.setOnClickListener(this)
                } else {
                    schoolArrowImageView?.isVisible = true
                    schoolView.setOnClickListener(this)
                }

            }

        } else {

            if (Session.isTeacher()) {
                schoolView.visibility = View.VISIBLE
                // Falls back to the pending school name when no joined name is set; if both are
                // empty the name view is hidden, but the row stays clickable.
                val schoolName = if (!Session.getCurrentUserSchoolName().isNullOrEmpty()) {
                    Session.getCurrentUserSchoolName()
                } else {
                    Session.getCurrentUserPendingSchoolName()
                }
                schoolNameJoinedTextView?.isVisible = !schoolName.isNullOrEmpty()
                schoolRejectedTextView?.isVisible = false
                layoutSchoolPendingName?.isVisible = false

                schoolNameJoinedTextView?.text = schoolName
                schoolView.setOnClickListener(this)
            } else {
                schoolView.visibility = View.GONE
                schoolNamePendingTextView?.text = ""
                schoolView.setOnClickListener(null)
            }
        }
    }

    /**
     * Sets only the end (relative) compound drawable; passing 0 removes it, so a row reused for a
     * non-enterprise school loses any icon set earlier.
     */
    private fun showEnterpriseIcon(isShow: Boolean) {
        schoolNameJoinedTextView?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                if (isShow) {
                    R.drawable.ic_school_enterprise
                } else {
                    0
                },
                0
        )
    }


    /**
     * The tip reads the pending text, a space, then the learn-more words; only the second part is
     * made a link, and it opens the help center in the in-app web view.
     */
    private fun setSchoolTips(isShow: Boolean) {
        if (isShow) {
            schoolTipsView?.visibility = View.VISIBLE
            val text1 = getString(R.string.self_join_pending_tips)
            val text2 = getString(R.string.learn_more_lowercase)

            val linkRule = LinkifiedText(text2, LinkUtil.COLOR_LINK_CORE_BLUE, false, View.OnClickListener {
                ActivityUtil.startActivity(this@SettingsFragment, EdmodoWebViewActivity.createIntent(getString(R.string.learn_more), AppSettings.current.helpCenterPath, null))
            })
            val tipsContent = "$text1 $text2"
            val spannable = LinkUtil.linkifyString(tipsContent, linkRule)
            schoolTipsContentView?.text = spannable
            // Without LinkMovementMethod the TextView would not pass taps to the link span, and
            // the learn-more link would not respond.
            schoolTipsContentView?.movementMethod = LinkMovementMethod.getInstance()


        } else {
            schoolTipsView?.visibility = View.GONE
        }

    }

    /**
     * Text is set even when blank, so a hidden view never keeps an older value.
     */
    private fun setItemValue(itemValueView: TextView, value: String?) {
        itemValueView.text = value
        setItemVisibility(value, itemValueView)
    }

    /**
     * Non-students see only the part before the first dash, e.g. 1985-04-12 shows 1985; a value
     * with no dash is shown whole. Students see the full value with the arrow kept INVISIBLE,
     * which holds its space, matching onClick where only non-students can open the editor.
     */
    private fun setBirthday(value: String?) {
        if (Session.isStudent()) {
            birthdayValueTextView.text = value
            birthdayIvArrow.visibility = View.INVISIBLE
        } else {
            val yearValue = value?.split("-")?.get(0)
            birthdayValueTextView.text = yearValue
            birthdayIvArrow.visibility = View.VISIBLE
        }
        // Visibility follows the raw value, so a null or blank birthday hides the text whichever
        // role is shown.
        setItemVisibility(value, birthdayValueTextView)
    }

    /**
     * Only the given view is hidden (GONE), never its parent row; the blank test is
     * StringUtil.isBlank, so the rule for whitespace-only values comes from that helper.
     */
    private fun setItemVisibility(value: String?, view: View) {
        if (!StringUtil.isBlank(value)) {
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    private fun setPhoneNumber(value: String?) {
        setItemValue(phoneNumberValueTextView, value)
    }

    /**
     * Three independent coroutines run here, so the user fetch, the user state load and the mobile
     * number fetch can finish in any order. setUserInfo is re-run only when fetchUser returns
     * non-null; the school row is drawn again once the user state is loaded.
     */
    fun getCurrentUser() {
        launchUI {
            val userResponse = withIO { fetchCurrentUserMe() }
            userResponse?.let {
                setUserInfo()
            }
        }

        // setSchool runs only after loadCurrentUserSchoolInfo finishes, so the school row is drawn
        // again from the status it leaves in Session.
        launchUI {
            loadCurrentUserSchoolInfo()
            setSchool()
        }


        launchUI {
            // A null list counts as empty. When no primary number is found, null is written to
            // Session and the phone value is hidden, so an earlier number is cleared rather than
            // kept.
            val mobileNumberList = withIO { fetchUserMobileNumbers() }
            //首先遍历集合，判断是否存在 primary 的手机号
            (mobileNumberList
                    ?: emptyList()).find { mobileNumber -> mobileNumber?.isPrimary == true }
                    .also { mobileNumbersItem ->
                        Session.setCurrentUserPrimaryMobileNumbers(mobileNumbersItem)
                        setPhoneNumber(mobileNumbersItem?.validatedMobileNumber?.phoneNumber)
                    }


        }

    }

    /**
     * Dispatches by the clicked view's id; ids with no branch, including the FCM row that has its
     * own listener, fall into the empty else.
     */
    override fun onClick(v: View?) {
        when (v?.id) {

            // Dismisses and drops any dialog still held before making a new one, so only the
            // latest join dialog is kept and gets this fragment as listener.
            schoolViewId -> {
                if (mJoinSchoolDialog != null) {
                    mJoinSchoolDialog?.dismiss()
                    mJoinSchoolDialog = null
                }
                mJoinSchoolDialog = JoinSchoolDialog.newInstance("join_school_from_setting")
                mJoinSchoolDialog?.listener = this
                mJoinSchoolDialog?.showOnResume(activity)
            }
            // Works only when the host is a SettingsActivity; in any other host the tap does
            // nothing.
            avatarViewId -> (activity as? SettingsActivity)?.showUploadAvatarDialog()
            birthdayViewId -> {
                // Only non-students can open the birthday editor; a student's tap is ignored,
                // matching the hidden arrow from setBirthday.
                if (!Session.isStudent()) {
                    val intent = Intent(activity, EditBirthdayActivity::class.java)
                    ActivityUtil.startActivity(activity, intent)
                }
            }


            passwordViewId -> AlertDialogFactory.showChangePasswordDialog(activity, this)

            locationViewId -> {
                val intent = Intent(activity, EditLocationActivity::class.java)
                ActivityUtil.startActivity(activity, intent)
            }
            phoneNumberViewId -> {
                val intent = EditPhoneNumberActivity.createIntent()
                ActivityUtil.startActivity(activity, intent)
            }
            profileUrlViewId -> {
                val intent = EditProfileUrlActivity.createIntent()
                ActivityUtil.startActivity(activity, intent)
            }

            deleteAccountId -> {
                val intent = DeleteAccountActivity.createIntent()
                ActivityUtil.startActivity(activity, intent)
            }

            fullNameViewId -> {
                val intent = EditFullNameActivity.createIntent()
                ActivityUtil.startActivity(activity, intent)
            }

            timeZoneViewId -> {
                val intent = EditTimeZoneActivity.createIntent()
                ActivityUtil.startActivity(activity, intent)
            }

            primaryEmailViewId -> {
                // Both email rows open the same editor and pass their own row label, which is all
                // that tells the editor which address it edits.
                val intent = EditEmailActivity.createIntent(getString(R.string.settings_primary_email))
                ActivityUtil.startActivity(activity, intent)
            }

            secondaryEmailViewId -> {
                val intent = EditEmailActivity.createIntent(getString(R.string.settings_secondary_email))
                ActivityUtil.startActivity(activity, intent)
            }
            else -> {

            }


        }
    }


    /**
     * Turns the stored title into display text through UserTitleUtil for the teacher full-name
     * template.
     */
    private fun getTitleValue(value: String?): String {
        return UserTitleUtil.toDisplay(value)
    }


    /**
     * Runs the two cancel calls in order, profile then info, and only then redraws the school row.
     * A NetworkError from either call skips what follows and shows a toast; the wait indicator is
     * hidden in the finally block on every path.
     */
    internal fun cancelRequestJoinSchool() {
        launchUI {
            try {
                showWaitIndicator(true)
                withIO { cancelRequestJoinSchoolProfile() }
                withIO { cancelRequestJoinSchoolInfo() }
                setSchool()
            } catch (e: NetworkError) {
                LogUtil.e { "Cancel join school request failed" }
                ToastUtil.showShort(R.string.error_cancel_request_join_school)
            } finally {
                hideWaitIndicator()
            }
        }
    }

    /**
     * Called by the change-password dialog; the save runs in a UI-scoped coroutine so the dialog
     * callback itself does not block.
     */
    override fun onSaveNewPasswordClick(currentPassword: String, newPassword: String) {
        launchUI {
            this@SettingsFragment.saveNewPassword(currentPassword, newPassword)
        }
    }

    /**
     * Opens school selection with the same source tag the join dialog is created with in onClick.
     */
    override fun onHaveNotSchoolCodeClick() {
        val intent = SelectSchoolActivity.createIntent("join_school_from_setting")
        ActivityUtil.startActivity(activity, intent)
    }

    /**
     * Keys the cached storage data by user id, so one user's cached value is never shown to
     * another user.
     */
    override suspend fun getCacheKey(initData: LibraryStorage?): String? {
        return Session.getCurrentUserId().toString()
    }

    /**
     * Returns null without any network call when the storage-limit flag is off. A 404 hides the
     * library panel on the UI thread and the error is still rethrown, so the base class sees the
     * failure too.
     */
    override suspend fun getInitData(): LibraryStorage? {
        if (!ABTestUtils.isLibraryStorageLimitationEnable()) {
            return null
        }

        // Get information of the limit and used storage for the library of user
        val dataDef = asyncIO { fetchLibraryStorage() }
        try {
            return dataDef.await()
        } catch (exception: ServerNetworkError) {
            if (exception.statusCode == 404) {
                withUI { showStorageNotFound() }
            }
            throw exception
        }
    }

    /** No storage record for this user: the library panel stays hidden. */
    private fun showStorageNotFound() {
        libraryInfoView.visibility = View.GONE
    }

    /**
     * The flag is checked again here, so a cached LibraryStorage is not shown after the flag has
     * been turned off. The panel title is Library for teachers and Backpack for students; other
     * roles keep whatever title the layout has.
     */
    override suspend fun onInitDataAvailable(initData: LibraryStorage, isCache: Boolean) {
        super.onInitDataAvailable(initData, isCache)

        if (!ABTestUtils.isLibraryStorageLimitationEnable()) {
            return
        }

        libraryInfoView.visibility = View.VISIBLE

        if (Session.isTeacher()) {
            libraryInfoTitleTextView.text = getString(R.string.library)
        } else if (Session.isStudent()) {
            libraryInfoTitleTextView.text = getString(R.string.backpack)
        }

        // Unlimited storage shows the used total with one help link; limited storage shows the
        // limit with a second help text and its own click listener.
        if (initData.isUnlimited) {
            val helpRule = LinkifiedText(getString(R.string.library_info_help),
                    R.color.blue2, false, HelpLinkLibraryInfoClickListener(this))

            libraryInfoDetailTextView.text = LinkUtil.linkifyString(
                    getString(R.string.library_info_detail, initData.usedTotal),
                    helpRule)
        } else {
            val helpRule = LinkifiedText(getString(R.string.library_info_help2),
                    R.color.blue2, false, HelpLinkLibraryInfo2ClickListener(this))
            libraryInfoDetailTextView.text = LinkUtil.linkifyString(
                    getString(R.string.library_info_detail2, initData.limitStorage),
                    helpRule)
        }
        libraryInfoDetailTextView.movementMethod = LinkMovementMethod.getInstance()
    }


    /**
     * Lets the base class handle the failure first, then always returns false whatever the base
     * call returned.
     */
    override suspend fun onLoadDataFail(e: Exception): Boolean {
        super.onLoadDataFail(e)
        return false
    }

    /**
     * The only factory: it takes no arguments and puts nothing into a Bundle, since everything the
     * fragment shows comes from Session and its fetches.
     */
    companion object {
        @JvmStatic
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

}

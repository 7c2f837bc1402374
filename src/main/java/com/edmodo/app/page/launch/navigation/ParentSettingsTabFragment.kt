/*
 * Shows the settings screen for a parent account. It opens a notification settings web page
 * through a one-time-token login URL, sends a support email, changes the password, confirms
 * logout, edits the parent's first and last name in place, deletes the account and lists linked
 * students or classes. onViewCreated wires every click listener once. onResume refetches the
 * linked sources each time and posts them on the event bus. The isEditable flag is shared by the
 * name-editing methods and survives recreation through the saved-state bundle.
 */
package com.edmodo.app.page.launch.navigation

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.view.get
import androidx.core.view.isVisible

import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.SimpleDialogFragment
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.ParentAssociation
import com.edmodo.app.model.datastructure.ParentStreamSource
import com.edmodo.app.model.datastructure.Relationship
import com.edmodo.app.model.datastructure.toSourceList
import com.edmodo.app.model.network.APIBuilder
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.auth.AuthActivity
import com.edmodo.app.page.auth.deleteaccount.DeleteAccountActivity
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.page.parents.AddChildActivity
import com.edmodo.app.page.parents.ClassSettingsActivity
import com.edmodo.app.page.profile.settings.ChangeParentPasswordActivity
import com.edmodo.app.page.profile.settings.StudentSettingsActivity
import com.edmodo.app.track.TrackAction
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AppUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.inflateToSize
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.util.ImageUtil
import com.google.firebase.iid.FirebaseInstanceId

/**
 * Settings tab fragment for parent/guardian.
 */
class ParentSettingsTabFragment : BaseFragment(), SimpleDialogFragment.OnDialogDoneListener {

    override fun getLayoutId(): Int = R.layout.fragment_settings

    /**
     * True while the name fields are enabled and Save/Cancel are shown. It is restored in onCreate
     * and flipped only by adjustProfileControlTextView.
     */
    private var isEditable = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity

        requireView().findViewById<CardView>(R.id.notificationSettings)?.let {
            it.setOnClickListener {
                // The progress bar is shown before the coroutine starts and hidden on both the
                // success path and the NetworkError path.
                requireView().findViewById<ProgressBar>(R.id.progressbar)?.visibility = View.VISIBLE
                launchUI {
                    try {
                        // The token is fetched inside withIO, and only then are the URLs built.
                        // The web page is reached by way of the login path rather than opened
                        // directly.
                        val oneTimeToken = withIO {
                            OneAPI.service.getOneTimeToken()
                        }
                        // This notification settings address, with show_push_options=true, is not
                        // opened itself; it becomes the return_to parameter of the login URL built
                        // next on serverPath.
                        val notificationSettingsUrl = APIBuilder(AppSettings.current.newWebPath)
                            .addSegment(PATH_NOTIFICATION_SETTINGS)
                            .addParam(QUERY_SHOW_PUSH_OPTIONS, true.toString())
                            .build()
                        val url = APIBuilder(AppSettings.current.serverPath)
                            .addSegment(PATH_LOGIN)
                            .addParam("check_login", true.toString())
                            .addParam("one_time_token", oneTimeToken?.token)
                            .addParam("return_to", notificationSettingsUrl)
                            .build()
                        ActivityUtil.startActivity(
                                activity,
                                EdmodoWebViewActivity.createIntent(
                                        getString(R.string.notification_settings),
                                        url,
                                        null,
                                        false,
                                        false))
                        requireView().findViewById<ProgressBar>(
                                R.id.progressbar)?.visibility = View.GONE
                    } catch (e: NetworkError) {
                        requireView().findViewById<ProgressBar>(
                                R.id.progressbar)?.visibility = View.GONE
                        // On a NetworkError no web view is started; the user only sees a short
                        // toast.
                        ToastUtil.showShort(R.string.notification_settings_unavailable)
                    }
                }
            }
        }

        // The FCM token card is made visible and clickable only when debug settings are enabled;
        // otherwise it keeps the layout's own visibility.
        if (AppSettings.current.isDebugSettingEnabled) {
            requireView().findViewById<CardView>(R.id.showFcmToken)?.let {
                it.visibility = View.VISIBLE
                it.setOnClickListener {
                    AlertDialogFactory.showSelectableTextDialog(
                        activity,
                        FirebaseInstanceId.getInstance().token
                    )
                }
            }
        }

        requireView().findViewById<CardView>(R.id.submitFeedback)?.let {
            it.setOnClickListener {
                // trimMargin drops the blank first line and strips everything up to each '|'. The
                // body therefore starts with an empty line before "Debug Info:" and ends with a
                // newline.
                val feedbackMessage = """
                |
                |Debug Info:
                |Device: ${Build.BRAND} ${Build.MODEL}
                |Android ${Build.VERSION.RELEASE}
                |App Version: ${AppUtil.versionName}
                |""".trimMargin()
                // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps. The
                // subject carries the current user id.
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:")
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(AppSettings.current.supportEmailAddress))
                    putExtra(Intent.EXTRA_SUBJECT, "$SUBJECT_SUPPORT_REQUEST (uid: ${Session.currentUserId})")
                    putExtra(Intent.EXTRA_TEXT, feedbackMessage)
                }
                // Checking resolveActivity first avoids starting an intent no app can handle. In
                // that case a long toast shows the support address instead.
                if (activity != null && intent.resolveActivity(activity.packageManager) != null) {
                    startActivity(intent)
                } else {
                    ToastUtil.showLong(getString(R.string.no_email_app_found, AppSettings.current.supportEmailAddress))
                }
            }
        }

        requireView().findViewById<CardView>(R.id.cardviewResetPassword)?.let {
            it.setOnClickListener {
                val intent = Intent(context, ChangeParentPasswordActivity::class.java)
                ActivityUtil.startActivity(this, intent)
            }
        }

        requireView().findViewById<CardView>(R.id.cardviewLogOut)?.let {
            it.setOnClickListener {
                // Request code 4 is the value onDialogDone matches for the logout confirmation.
                // This fragment receives the result through OnDialogDoneListener.
                SimpleDialogFragment
                    .newInstance(4)
                    .setTitle(R.string.logout)
                    .setMessage(R.string.logout_message)
                    .setPositiveButton(R.string.logout)
                    .setNegativeButton(R.string.cancel)
                    .setOnDialogDoneListener(this)
                    .showOnResume(activity)
            }
        }

        // Both name fields start from the Session values. Cancel and an unchanged Save restore
        // them from the same source.
        requireView().findViewById<EditText>(R.id.parentFirstName)?.let {
            it.setText(Session.currentUserFirstName)
        }
        requireView().findViewById<EditText>(R.id.parentLastName)?.let {
            it.setText(Session.currentUserLastName)
        }

        // Cancel and the edit icon both call the toggle. When editing, Cancel restores the Session
        // names and leaves edit mode; when not editing, it enters edit mode.
        requireView().findViewById<TextView>(R.id.textviewCancel)?.let {
            it.setOnClickListener {
                adjustProfileControlTextView()
            }
        }

        requireView().findViewById<TextView>(R.id.textviewSave)?.let {
            it.setOnClickListener {
                // Save is ignored unless edit mode is on, so a stray click cannot send a request.
                if (isEditable) {
                    makeUpdateUserDetailsRequest()
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.imageviewEdit)?.let {
            it.setOnClickListener {
                adjustProfileControlTextView()
            }
        }

        requireView().findViewById<TextView>(R.id.parentEmail)?.let {
            it.setText(Session.currentUserEmail)
        }

        // Navigate to the Delete Account page when the Delete Account button is clicked
        requireView().findViewById<CardView>(R.id.cardViewDeleteAccount).setOnClickListener {
            ActivityUtil.startActivity(activity, DeleteAccountActivity.createIntent())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // Restores the edit-mode flag after recreation. It is saved under BUNDLE_KEY_IS_EDITABLE
        // in onSaveInstanceState.
        if (savedInstanceState != null) {
            isEditable = savedInstanceState.getBoolean(BUNDLE_KEY_IS_EDITABLE)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(BUNDLE_KEY_IS_EDITABLE, isEditable)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_settings, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only actionAddChild is handled here. Every other item falls through to the base class,
        // whose result is returned.
        var handled = true
        when (item.itemId) {
            R.id.actionAddChild -> {
                startActivity(Intent(activity, AddChildActivity::class.java))
            }
            else -> handled = super.onOptionsItemSelected(item)
        }
        return handled
    }

    /**
     * Associations are refetched on every resume, so the list reflects changes made in
     * AddChildActivity or the settings screens opened from it.
     */
    override fun onResume() {
        super.onResume()

        // Load the parent-student or parent-class relationship
        requestParentAssociations()

        // Track
        TrackAction.ActionSetting().send()
    }

    /**
     * Only request code 4 with the positive button acts. The host must be a BaseActivity that is
     * not finishing. It logs out, starts AuthActivity and then finishes the host.
     */
    override fun onDialogDone(dialog: DialogInterface?, requestCode: Int, which: Int) {
        when (requestCode) {
            // Logout confirmation dialog
            4 -> {
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        val activity = activity
                        if (activity is BaseActivity<*> && !activity.isFinishing) {
                            activity.logout()
                            startActivity(AuthActivity.createIntent())
                            activity.finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * A NetworkError from either step ends the coroutine silently. The section then keeps whatever
     * it last showed, or its layout default.
     */
    private fun requestParentAssociations() {
        launchUI {
            val containerSources = try {
                withIO {
                    OneAPI.service.getParentStreamsContainers()
                }
            } catch (e: NetworkError) {
                return@launchUI
            }

            try {
                // The container response is converted into a flat source list. That list is both
                // rendered here and posted on the event bus for other screens.
                val streamSources = containerSources.toSourceList()

                populateAssociations(streamSources)

                // Notify other assets that parent association is changed
                EventBusUtil.post(SubscribeEvent.ChildRelationshipChanged(streamSources))
            } catch (e: NetworkError) {
                return@launchUI
            }
        }
    }

    /**
     * Returns early when the fragment is detached, the container is missing or the list is null.
     * In those cases nothing is shown or changed.
     */
    private fun populateAssociations(streamSources: List<ParentStreamSource>?) {
        val activity = activity
        if (activity == null
                || requireView().findViewById<LinearLayout>(R.id.studentsLinearLayout) == null
                || streamSources == null) {
            return
        }

        // Display the "Students & Parents" section
        requireView().findViewById<LinearLayout>(R.id.studentsLinearLayout).visibility = View.VISIBLE

        // Child 0 of the container is left untouched, and source cells occupy indices 1..n, so n
        // sources need n+1 children. For example, 3 sources grow the container to 4 children, and
        // cells 1, 2 and 3 show sources 0, 1 and 2.
        val studentsCount = streamSources.size
        val requiredStudentCellsCount = studentsCount + 1

        // Add more cell views if needed
        requireView().findViewById<LinearLayout>(R.id.studentsLinearLayout)
                ?.inflateToSize(R.layout.student_item_layout, requiredStudentCellsCount)

        // Inflate the cell views
        for (i in 1..studentsCount) {
            val itemView = requireView().findViewById<LinearLayout>(R.id.studentsLinearLayout)[i]
            // A null tag marks a cell that was just inflated. Its holder and click listener are
            // attached once and reused on later resumes.
            if (itemView.tag == null) {
                itemView.tag = AssociationViewHolder().apply {
                    studentIcon = itemView.findViewById(R.id.studentIcon)
                    studentName = itemView.findViewById(R.id.studentName)
                    addChild = itemView.findViewById(R.id.textViewAddChild)
                }
                // The listener reads the holder from the tag at click time. It therefore opens the
                // screen for whatever data the display loop last assigned. Sources of any other
                // type do nothing.
                itemView.setOnClickListener { view ->
                    val holder = view.tag as? AssociationViewHolder
                    if (holder != null) {
                        if (holder.data is Relationship) {
                            ActivityUtil.startActivity(this,
                                    StudentSettingsActivity.createIntent(holder.data as Relationship))
                        } else if (holder.data is ParentAssociation) {
                            ActivityUtil.startActivity(this,
                                    ClassSettingsActivity.createIntent(holder.data as ParentAssociation))
                        }
                    }
                }
            }
        }

        // Display the cell views
        for (i in 1..studentsCount) {
            val itemView = requireView().findViewById<LinearLayout>(R.id.studentsLinearLayout)[i]
            val holder = itemView.tag as? AssociationViewHolder
            if (holder != null) {
                // The i - 1 offset maps view index i back to the zero-based source list, skipping
                // child 0.
                holder.data = streamSources[i - 1]
                holder.studentIcon?.let { icon ->
                    ImageUtil.loadUserAvatarImage(
                            activity,
                            holder.data?.streamAvatarUrl,
                            R.drawable.default_profile_pic,
                            icon,
                            ImageUtil.CircleRadius.SMALL
                    )
                }
                holder.studentName?.let {
                    it.text = holder.data?.streamSourceName
                }
                holder.addChild?.let {
                    // The add-child label is shown only when the source type equals "group", and
                    // hidden for all other types.
                    it.isVisible = "group" == holder.data?.streamSourceType
                }
            }
        }
    }

    /**
     * Branches on the state before the toggle. Leaving edit mode shows the edit icon, hides
     * Save/Cancel and restores the Session names. Entering edit mode does the reverse.
     */
    private fun adjustProfileControlTextView() {
        if (isEditable) {
            requireView().findViewById<ImageView>(R.id.imageviewEdit)?.let {
                it.visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.textviewSave)?.let {
                it.visibility = View.GONE
            }
            requireView().findViewById<TextView>(R.id.textviewCancel)?.let {
                it.visibility = View.GONE
            }
            requireView().findViewById<EditText>(R.id.parentFirstName)?.let {
                it.setText(Session.currentUserFirstName)
            }
            requireView().findViewById<EditText>(R.id.parentLastName)?.let {
                it.setText(Session.currentUserLastName)
            }
        } else {
            requireView().findViewById<ImageView>(R.id.imageviewEdit)?.let {
                it.visibility = View.GONE
            }
            requireView().findViewById<TextView>(R.id.textviewSave)?.let {
                it.visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.textviewCancel)?.let {
                it.visibility = View.VISIBLE
            }
        }
        // The flag is flipped only after the visibility changes. The enabled state of both fields
        // is then set from the new value.
        isEditable = !isEditable
        requireView().findViewById<EditText>(R.id.parentFirstName)?.let {
            it.isEnabled = isEditable
        }
        requireView().findViewById<EditText>(R.id.parentLastName)?.let {
            it.isEnabled = isEditable
        }
    }

    /**
     * Entered only in edit mode. If both names equal the Session values, edit mode is closed
     * without a request.
     */
    private fun makeUpdateUserDetailsRequest() {
        val firstName = requireView().findViewById<EditText>(R.id.parentFirstName)?.text?.toString()
        val lastName = requireView().findViewById<EditText>(R.id.parentLastName)?.text?.toString()

        val currentFirstName = Session.currentUserFirstName
        val currentLastName = Session.currentUserLastName

        if (firstName == currentFirstName && lastName == currentLastName) {
            adjustProfileControlTextView()
            return
        }

        // Both names must be non-null and non-blank. Otherwise a toast asks to fill all fields and
        // edit mode stays on.
        if (!firstName.isNullOrBlank() && !lastName.isNullOrBlank()) {
            launchUI {
                try {
                    withIO {
                        OneAPI.service.updateUserInfo(firstName = firstName, lastName = lastName)
                    }
                    ToastUtil.showShort(R.string.profile_updated_successfully)
                } finally {
                    adjustProfileControlTextView()
                }
            }
        } else {
            ToastUtil.showShort(R.string.fill_in_all_fields)
        }
    }

    /**
     * Cached in each cell's tag, so view lookups run once per cell and the click listener can
     * reach the cell's current data.
     */
    private class AssociationViewHolder {

        var studentIcon: ImageView? = null

        var studentName: TextView? = null

        var addChild: TextView? = null

        /**
         * A subclass of [Relationship] if associated with a student.
         * A subclass of [ParentAssociation] if associated with a class.
         */
        var data: ParentStreamSource? = null
    }

    companion object {

        /**
         * Key for isEditable in the saved-instance bundle.
         */
        private const val BUNDLE_KEY_IS_EDITABLE = "editable"

        /**
         * These path and query names build the notification settings URL that is passed as
         * return_to to the login path.
         */
        private const val PATH_NOTIFICATION_SETTINGS = "mobile/embed/notifications"
        private const val PATH_LOGIN = "login"
        private const val QUERY_SHOW_PUSH_OPTIONS = "show_push_options"

        /**
         * Fixed prefix of the support email subject. The current user id is appended in
         * parentheses.
         */
        private const val SUBJECT_SUPPORT_REQUEST = "Support Request - ANDROID"
    }
}

/*
 * Shows the signed-in user's birthday and lets them change it, saving each change through the
 * profile API. onCreate reads the user type and the stored yyyy-MM-dd birthday string from Session
 * and parses it. onViewCreated shows either the full string (students) or only its year, and
 * clicking the text runs BirthYearChoiceAction. Both that action's callback and onActivityResult
 * write the new date into the shared birthday, birthdayDate and birthdayView fields and then call
 * updateUserInfo, so birthdayView must already be bound when either runs.
 */
package com.edmodo.app.page.profile.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.BirthYearRangeHelper
import com.edmodo.app.util.DateUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.AntiShakeClickListener
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.toDateString
import com.edmodo.library.core.kotlin.withIO
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * [EditBirthdayFragment] is a fragment where users can view and edit their birthday.
 *
 */
class EditBirthdayFragment: BaseFragment() {

    /**
     * Cached user type.
     */
    internal var mUserType: Int = 0

    /**
     *  Title of birthday.
     */
    private var birthdayTitle: String? = null

    /**
     * Birthday of user.
     */
    internal var birthday: String? = null

    /**
     * Birthday date of user.
     */
    internal var birthdayDate: Date? = null

    /**
     * Birthday title TextView view id.
     */
    private val birthdayTitleViewId = R.id.tvBirthdayTitle

    /**
     * Birthday TextView view id.
     */
    private val birthdayViewId = R.id.tvBirthday

    /**
     * Birthday TextView.
     */
    internal lateinit var birthdayView: TextView

    /**
     * Created on first access and then reused; for non-student users onViewCreated seeds it before
     * any click can open the year dialog.
     */
    internal val birthYearRangeHelper: BirthYearRangeHelper by lazy {
        BirthYearRangeHelper()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Store the current user type locally
        mUserType = Session.getCurrentUserType()

        // Initialize title of birthday; user type 2 edits the full birthday, others only a birth year
        birthdayTitle = if (mUserType == User.TYPE_STUDENT) {
            getString(R.string.settings_birthday)
        } else {
            getString(R.string.settings_birth_year)
        }

        birthday = Session.getCurrentUserBirthday()
        // A null birthdayDate is tolerated further on, because updateUserInfo returns early when
        // given null.
        birthdayDate = DateUtil.getDateFromString(
            birthday, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        )

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_birthday
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val birthdayTitleView: TextView = view.findViewById(birthdayTitleViewId)

        birthdayView = view.findViewById(birthdayViewId)
        birthdayView.isLongClickable = false

        birthdayTitleView.text = birthdayTitle

        if (mUserType == User.TYPE_STUDENT) {
            birthdayView.text = birthday
        } else {
            // Keeps the text before the first dash, so "2008-04-17" becomes "2008"; a string with
            // no dash is kept whole, and a null birthday leaves the view empty.
            val birthYear: String? = birthday?.split("-")?.get(0)
            birthYearRangeHelper.setInitialSelectedYear(birthYear)
            birthdayView.text = birthYear
        }

        // The listener gets a 2000 ms window (2 * SECOND_IN_MILLIS), and the action runs only when
        // activity is non-null, that is, while the fragment is attached.
        birthdayView.setOnClickListener(AntiShakeClickListener(2 * DateUtils.SECOND_IN_MILLIS) {
            activity?.let(BirthYearChoiceAction(this))
        })
    }

    /**
     * Sends the date to the server from a UI coroutine, with the network call itself on the IO
     * dispatcher; a null date sends nothing.
     */
    internal fun updateUserInfo(birthday: Date?) {

        if (birthday == null) {
            return
        }

        launchUI {

            FragmentExtension.showWaitIndicator(this@EditBirthdayFragment, false)

            // Catching NetworkError means a failed save only logs and shows a toast, and the wait
            // indicator is still hidden afterwards.
            try {
                withIO {
                    OneAPI.getService().updateProfile(birthday = birthday.toDateString())
                }
            } catch (error: NetworkError) {
                LogUtil.e { "could not update the user profile" }
                NetworkErrorHandler.showToast(error)
            }

            FragmentExtension.hideWaitIndicator(this@EditBirthdayFragment)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 205 is handled here; every other code goes to the base class.
        if (requestCode == 205) {

            if (resultCode == Activity.RESULT_OK) {

                if (data != null && data.hasExtra("date")) {

                    // A missing or non-Date extra becomes null through the safe cast.
                    val date = data.getSerializableExtra("date") as? Date

                    // Only update user info when select a new date.
                    if (!DateUtil.isSameDay(date, birthdayDate)) {
                        birthdayDate = date
                        birthday = DateUtil.getDueDateString(birthdayDate)
                        // BirthYearChoiceAction shows only the part before the first dash, but
                        // this path shows the whole formatted string.
                        birthdayView.text = birthday

                        updateUserInfo(birthdayDate)
                    }
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        /**
         * Create an instance of [EditBirthdayFragment]
         *
         * @return Fragment
         */
        @JvmStatic
        fun newInstance()
                : EditBirthdayFragment {
            return EditBirthdayFragment()
        }
    }
}

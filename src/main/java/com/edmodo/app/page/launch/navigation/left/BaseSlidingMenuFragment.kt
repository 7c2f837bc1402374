/*
 * Drives the sliding drawer menu. It fills in the user's name and avatar, shows the school and
 * district entries with unread badges, and hands every menu tap to the host activity through
 * SlidingMenuFragmentInteractionListener. Event bus handlers only set dirty flags, and onResume
 * rebuilds the matching views, so changes made while another screen was in front appear when the
 * menu returns. Badge counts come from the social signals API, and the badge fields' setters push
 * each new count straight into the views. The listener lives from onAttach to onDetach, and event
 * bus registration lives from onCreate to onDestroy.
 */
package com.edmodo.app.page.launch.navigation.left

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.hasJoinedNormalSchool
import com.edmodo.app.model.isSchoolDisplayEnable
import com.edmodo.app.model.isSchoolHomeOrHigherEdu
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.launch.navigation.tour.TourTool
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.util.ImageUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Sliding Menu Fragment. Holds on and control the UI logic of sliding menu.
 */
abstract class BaseSlidingMenuFragment : BaseFragment() {

    /**
     * This is the host activity when it implements the interface, and null before attach, after
     * detach, or when the host does not implement it. While it is null, every menu tap does
     * nothing.
     */
    protected var mListener: SlidingMenuFragmentInteractionListener? = null
    /**
     * Each flag is set by an event bus handler and cleared by the matching refresh method in
     * onResume. A view is rebuilt only when a change event arrived since the last resume.
     */
    private var isUserNameChanged: Boolean = false
    private var isUserAvatarChanged: Boolean = false
    private var isUserSchoolChanged: Boolean = false
    /**
     * The setter keeps the badge view in step with the value. For example, 3 shows the text "3",
     * while 0 or a negative value hides the badge. Before the view exists the field is still
     * stored, but no view is touched.
     */
    private var schoolBadgeCount: Int = 0
        set(value) {
            field = value
            if (value > 0) {
                view?.findViewById<TextView?>(R.id.textViewSchoolBadgeCount)?.visibility = View.VISIBLE
                view?.findViewById<TextView?>(R.id.textViewSchoolBadgeCount)?.text = value.toString()
            } else {
                view?.findViewById<TextView?>(R.id.textViewSchoolBadgeCount)?.visibility = View.GONE
            }
        }
    /**
     * Same rule as schoolBadgeCount, applied to the district badge view.
     */
    private var districtBadgeCount: Int = 0
        set(value) {
            field = value
            if (value > 0) {
                view?.findViewById<TextView?>(R.id.textViewDistrictBadgeCount)?.visibility = View.VISIBLE
                view?.findViewById<TextView?>(R.id.textViewDistrictBadgeCount)?.text = value.toString()
            } else {
                view?.findViewById<TextView?>(R.id.textViewDistrictBadgeCount)?.visibility = View.GONE
            }
        }
    /**
     * These flags record that the user tapped the school or district entry. On the next resume,
     * refreshSocialSignal uses them to decide whether the badge counts need fetching again.
     */
    private var isSchoolMenuItemClick = false
    private var isDistrictMenuItemClick = false

    /**
     * A host that does not implement the listener is not rejected. A ClassCastException is only
     * logged, and the fragment keeps working without navigation.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SlidingMenuFragmentInteractionListener) {
            mListener = context
        } else {
            ExceptionLogUtil.log(ClassCastException("$context must implement SlidingMenuFragmentInteractionListener"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens here, not in onViewCreated, so change flags keep collecting across
        // view recreation until onDestroy unregisters.
        EventBusUtil.register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setSlidingMenuUserView()

        // Setup app text view if there are authorized apps
        if (Session.getCurrentUserId() > 0) {
            // The request runs on IO and the result is handled back on the UI thread. `view` here
            // is the method parameter, so the fragment's current view is read through the
            // qualified `this@` reference, which may be null if the view was destroyed before the
            // response arrived.
            launchUI {
                try {
                    val pageResult = withIO {
                        // Only page 1 of authorized apps is requested, so apps on later pages
                        // never make the entry appear.
                        OneAPI.getService().getAuthorizedApps(1)
                    }
                    // Only apps whose mobileCompatible is "android" or "both" are kept, and null
                    // entries fall out. The apps entry is made visible only if at least one app
                    // remains; otherwise its visibility from the layout is left alone.
                    val appList = pageResult?.data?.filter {
                        it?.mobileCompatible == "android" || it?.mobileCompatible == "both"
                    }
                    if (appList?.isNotEmpty() == true) {
                        this@BaseSlidingMenuFragment.view?.findViewById<TextView?>(R.id.appTextView)?.visibility = View.VISIBLE
                        this@BaseSlidingMenuFragment.view?.findViewById<TextView?>(R.id.appTextView)?.setOnClickListener {
                            // Go to the third party setting activity
                            if (mListener != null) {
                                mListener?.onGoToThirdPartyApps()
                            }
                        }
                    }
                } catch (e: NetworkError) {
                    LogUtil.e { "Couldn't retrieve authorized apps" }
                }
            }
        }

        // Setup the settings -text view.
        view?.findViewById<TextView?>(R.id.settingTextView)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Go to the settings activity
                if (mListener != null) {
                    mListener?.onGoToSettings()
                }
            }
        })

        // Setup the support menu item.
        view?.findViewById<TextView?>(R.id.supportTextView)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Go to the support activity
                if (mListener != null) {
                    mListener?.onGoToSupport()
                }
            }

        })
        TourTool.applyTagDesc(view.findViewById<TextView>(R.id.supportTextView), "home_page_help_center")

        // Setup the sign-out -text view.
        view?.findViewById<TextView?>(R.id.signOutView)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Sign out
                if (mListener != null) {
                    mListener?.onSignOut()
                }
            }
        })

        // User profile
        view?.findViewById<ConstraintLayout?>(R.id.clDrawerUserContainer)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mListener?.onGoToProfile()
            }
        })
        // The profile tour tag is applied only for teachers.
        if (Session.isTeacher()) {
            TourTool.applyTagDesc(view.findViewById<ConstraintLayout>(R.id.clDrawerUserContainer), "home_page_profile")
        }

        // Set up school menu item according to school name
        setSchoolMenuItem()

        // Set up district menu item
        setDistrictMenuItem()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Badges are first fetched here, once the activity exists. Their setters write to views
        // created in onViewCreated.
        updateSchoolAndDistrictBadgeCount()
    }

    override fun onResume() {
        super.onResume()
        // Each refresh does work only if its flag is set. refreshSocialSignal re-fetches badges
        // after the user comes back from a school or district screen that had unread items.
        refreshUserName()
        refreshUserAvatar()
        refreshUserSchool()
        refreshSocialSignal()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    private fun setSchoolMenuItem() {
        // The school entry is hidden when school display is disabled or the session has no school
        // name, and for teachers its tour tag is cleared by passing null. Otherwise the entry is
        // shown, its click is wired, and the name is set.
        if (!isSchoolDisplayEnable() ||
                Session.getCurrentUserSchoolName().isNullOrEmpty()) {
            view?.findViewById<ConstraintLayout?>(R.id.schoolContainer)?.visibility = View.GONE
            if (Session.isTeacher()) {
                TourTool.applyTagDesc(view?.findViewById<TextView>(R.id.schoolTextView), null)
            }
            return
        }
        view?.findViewById<ConstraintLayout?>(R.id.schoolContainer)?.visibility = View.VISIBLE
        view?.findViewById<ConstraintLayout?>(R.id.schoolContainer)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Recording the tap lets the next onResume decide whether the school badge needs
                // refreshing.
                isSchoolMenuItemClick = true

                if (mListener != null) {
                    mListener?.onGoToSchoolActivity()
                }
            }
        })
        val schoolName = Session.getCurrentUserSchoolName().let {
            if (it.isNullOrEmpty()) {
                getString(R.string.my_school)
            } else {
                it
            }
        }

        view?.findViewById<TextView?>(R.id.schoolTextView)?.text = schoolName
        if (Session.isTeacher()) {
            TourTool.applyTagDesc(view?.findViewById<TextView>(R.id.schoolTextView), "home_page_school")
        }
    }

    private fun setDistrictMenuItem() {
        // Same visibility rule as the school entry, but based on the district name, and no tour
        // tag is applied.
        if (!isSchoolDisplayEnable() ||
                Session.getCurrentUserDistrictName().isNullOrEmpty()) {
            view?.findViewById<ConstraintLayout?>(R.id.districtContainer)?.visibility = View.GONE
            return
        }

        view?.findViewById<ConstraintLayout?>(R.id.districtContainer)?.visibility = View.VISIBLE
        view?.findViewById<ConstraintLayout?>(R.id.districtContainer)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Recording the tap lets the next onResume decide whether the district badge needs
                // refreshing.
                isDistrictMenuItemClick = true

                if (mListener != null) {
                    mListener?.onGoToDistrictActivity()
                }
            }
        })

        val districtName = Session.getCurrentUserDistrictName().let {
            if (it.isNullOrEmpty()) {
                getString(R.string.my_district)
            } else {
                it
            }
        }
        view?.findViewById<TextView?>(R.id.districtTextView)?.text = districtName
    }

    private fun setSlidingMenuUserView() {
        // Check if presently added to an Activity to avoid crashing the fragment
        if (!isAdded) {
            return
        }

        // ** User Name ** //
        view?.findViewById<TextView?>(R.id.tvDrawerUserName)?.text = getString(R.string.full_name_template, Session.getCurrentUserFirstName(), Session.getCurrentUserLastName())

        // ** User Avatar ** //
        ImageUtil.loadUserAvatarImage(context, Session.getCurrentUserAvatarLargeImageUrl(), view!!.findViewById<ImageView>(R.id.ivDrawerUserIcon))

        populateUserInfo()
    }

    private fun populateUserInfo() {
        // The subtitle always shows the edit-profile string, whatever the user's data.
        view?.findViewById<TextView?>(R.id.tvDrawerUserGrade)?.setText(R.string.edit_profile)

    }

    /**
     * Runs on the main thread and only marks the name as stale. refreshUserName applies it on the
     * next onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveUserNameChanged(nameChange: SubscribeEvent.UserNameChange) {
        isUserNameChanged = true
    }

    /**
     * Marks the avatar as stale for refreshUserAvatar on the next resume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveUserAvatarChanged(avatarChange: SubscribeEvent.UserAvatarChange) {
        isUserAvatarChanged = true
    }

    /**
     * Marks school data as stale for refreshUserSchool on the next resume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveUserSchoolChanged(schoolChange: SubscribeEvent.UserSchoolChange) {
        isUserSchoolChanged = true
    }

    private fun refreshUserName() {
        if (isUserNameChanged) {
            view?.findViewById<TextView?>(R.id.tvDrawerUserName)?.text = getString(R.string.full_name_template, Session.getCurrentUserFirstName(), Session.getCurrentUserLastName())
            isUserNameChanged = false
        }
    }

    private fun refreshUserAvatar() {
        if (isUserAvatarChanged) {
            ImageUtil.loadUserAvatarImage(context, Session.getCurrentUserAvatarLargeImageUrl(), view!!.findViewById<ImageView>(R.id.ivDrawerUserIcon))
            isUserAvatarChanged = false
        }
    }

    /**
     * A school change can alter the school name, the district name and the eligibility check in
     * updateSchoolAndDistrictBadgeCount, so both entries are rebuilt and the badges fetched again.
     */
    private fun refreshUserSchool() {
        if (isUserSchoolChanged) {
            populateUserInfo()
            setSchoolMenuItem()
            setDistrictMenuItem()
            updateSchoolAndDistrictBadgeCount()
            isUserSchoolChanged = false
        }
    }

    override fun onDestroy() {
        // Unregistering first ensures no subscriber call reaches the fragment once it is
        // destroyed.
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    /**
     * For example, if the user tapped the school entry while schoolBadgeCount was 2, both click
     * flags are reset and the counts are fetched again on return. If that count was 0, no request
     * is made and the click flag stays set.
     */
    private fun refreshSocialSignal() {
        if ((isSchoolMenuItemClick && schoolBadgeCount > 0) ||
                (isDistrictMenuItemClick && districtBadgeCount > 0)) {
            isSchoolMenuItemClick = false
            isDistrictMenuItemClick = false

            updateSchoolAndDistrictBadgeCount()
        }
    }

    private fun updateSchoolAndDistrictBadgeCount() {
        // When school display is disabled the method returns at once, so the badges keep their
        // previous values.
        if (!isSchoolDisplayEnable()) {
            return
        }
        // Counts are fetched only for a user who is in a normal school that is not home or higher
        // education, or who has a non-zero district id. Any other user gets both counts set to 0,
        // which hides the badges.
        if ((!isSchoolHomeOrHigherEdu() && hasJoinedNormalSchool()) ||
                Session.getCurrentUserDistrictId() != 0L) {
            launchUI {
                try {
                    val signals = withIO {
                        OneAPI.getService().getSocialSignals()
                    }
                    // A null response or a NetworkError leaves both counts unchanged; the error is
                    // only logged.
                    if (signals != null) {
                        schoolBadgeCount = signals.schoolBadgeNumber
                        districtBadgeCount = signals.districtBadgeNumber
                    }
                } catch (e:NetworkError) {
                    LogUtil.e(e) { "Unable to get Unread Social Signals Count" }
                }
            }
        } else {
            schoolBadgeCount = 0
            districtBadgeCount = 0
        }
    }


    /**
     * This interface must be implemented by activities that contain this fragment.
     */
    interface SlidingMenuFragmentInteractionListener {

        /**
         * Callbacks the host activity implements. This class itself calls only the third-party
         * apps, settings, support, profile, sign-out, school and district callbacks.
         */
        fun onGoToLibrary()
        fun onGoToGroups()
        fun onGoToHashtags()
        fun onGoToAssignmentCenter()
        fun onGoToThirdPartyApps()
        fun onGoToSettings()
        fun onGoToSupport()
        fun onGoToAdminSite()
        fun onGoToProfile()
        fun onSignOut()
        fun onGoToSchoolActivity()
        fun onGoToDistrictActivity()
        fun onShowEmailVerification()
    }

}

/*
 * Shows a user's profile header (name, avatar with a blurred backdrop, a role and school line), a
 * settings button, a banner ad and a child fragment of profile sections. Data comes from
 * getInitData, which returns a User passed in or saved earlier, or else fetches one by id.
 * onInitDataAvailable then fills the views and, for fresh data, swaps in the sections fragment.
 * The user field is state shared by several steps: onCreate sets it, each data delivery replaces
 * it, onSaveInstanceState saves it, and onResume and the school-change event handler read it.
 * EventBus registration in onCreate is paired with unregistering in onDestroy.
 */
package com.edmodo.app.page.profile

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseDataFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.isSchoolDisplayEnable
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.common.GeneralErrorFragment
import com.edmodo.app.page.profile.settings.SettingsActivity
import com.edmodo.app.page.profile.student.StudentProfileSectionsFragment
import com.edmodo.app.page.profile.teacher.ParentTeacherProfileSectionsFragment
import com.edmodo.app.page.profile.teacher.TeacherProfileSectionsFragment
import com.edmodo.app.track.TrackAction
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AdsUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.LifecycleUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.util.ImageUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.net.HttpURLConnection

/**
 * The user profile. (Self or other)
 */
class ProfileFragment : BaseDataFragment<User>(),
    AlertDialogFactory.ChangePasswordDialogListener {

    /**
     * Read only from the arguments, never from saved state, and 0 when no id was given; onResume
     * compares it with the signed-in user's id.
     */
    private var userId = 0L
    private var user: User? = null

    override fun getLayoutId() = R.layout.fragment_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes priority over arguments for the user, so a recreated fragment reuses
        // the last loaded User and getInitData skips the network call.
        val data = savedInstanceState ?: arguments
        userId = arguments?.getLong("user_id") ?: 0L
        user = data?.getParcelable("user")

        EventBusUtil.register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.ivUserProfile)?.transitionName = "avatar"
        view.findViewById<View>(R.id.ivUserProfile)?.setOnClickListener {
            showUploadAvatarDialog()
        }

        view.findViewById<ImageView>(R.id.ivSettings)?.setOnClickListener {
            ActivityUtil.startActivity(activity, SettingsActivity.createIntent())
        }

        loadBannerAd()
    }

    /**
     * A non-null user short-circuits the request; otherwise the profile is fetched with the extra
     * fields joined as "schedule,badges".
     */
    override suspend fun getInitData(): User {
        return user ?: OneAPI.getService().getUserProfile(
            userId,
            arrayOf("schedule", "badges").joinToString(",")
        )
    }

    override suspend fun onInitDataAvailable(initData: User, isCache: Boolean) {
        super.onInitDataAvailable(initData, isCache)

        val data = initData
        user = data

        // Session values are read on the IO dispatcher and describe the viewer, not the profile
        // being shown.
        val currentUserId = withIO { Session.getCurrentUserId() }
        val currentUserType = withIO { Session.getCurrentUserType() }

        activity?.title = data.formalName
        view?.findViewById<TextView>(R.id.tvUserName)?.text = data.formalName

        // Requires both image views to be present, since each is unwrapped with !!.
        ImageUtil.loadProfileFragmentImages(
            context,
            data.largeAvatar,
            R.drawable.default_profile_pic,
            view?.findViewById(R.id.ivUserProfile)!!,
            view?.findViewById(R.id.bivUserProfileBlurredBg)!!)

        // Settings appear only when the viewer is looking at their own profile and is not a
        // parent.
        view?.findViewById<ImageView>(R.id.ivSettings)?.isVisible =
            data.id == currentUserId && currentUserType != User.TYPE_PARENT

        setSchool(currentUserType, data, data.schoolName)

        // A cache delivery updates only the header; the sections fragment is committed once fresh
        // data arrives.
        if (!isCache) {
            loadProfileSectionsFragment()
        }
    }

    override fun createErrorStateView(e: NetworkError?): Fragment {
        var errorDescription: String? = null
        // A 403 maps to the access-permission text and a 404 to user-not-found; other codes get no
        // description.
        when (e?.statusCode) {
            HttpURLConnection.HTTP_FORBIDDEN -> {
                errorDescription = getString(R.string.access_permission)
            }

            HttpURLConnection.HTTP_NOT_FOUND -> {
                errorDescription = getString(R.string.user_not_found)
            }
        }
        // When there is no error object, the error type falls back to 500.
        val errorType = e?.statusCode ?: HttpURLConnection.HTTP_INTERNAL_ERROR
        return GeneralErrorFragment.newInstance(
            errorType,
            errorDescription = errorDescription)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(
            "user", user)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()

        TrackAction.ActionProfile().send()

        // Only update the current user's data.
        FragmentExtension.getFragment(this).launchUI {
            // For a fragment built from a User, userId was taken from user.id in newInstance, so
            // this check also works on that path.
            if (withIO { Session.getCurrentUserId() } != userId) return@launchUI

            // Session values are re-read on every resume so that edits made in other screens, such
            // as settings, show up when the user returns.
            val formalName = withIO { Session.getCurrentUserFormalName() }
            val largeAvatar = withIO { Session.getCurrentUserAvatarLargeImageUrl() }
            val userType = withIO { Session.getCurrentUserType() }
            val schoolName = withIO { Session.getCurrentUserSchoolName() }

            activity?.title = formalName
            view?.findViewById<TextView>(R.id.tvUserName)?.text = formalName

            ImageUtil.loadProfileFragmentImages(
                context,
                largeAvatar,
                R.drawable.default_profile_pic,
                view?.findViewById(R.id.ivUserProfile)!!,
                view?.findViewById(R.id.bivUserProfileBlurredBg)!!)

            // The school line is redrawn only after a user has been loaded; before that there is
            // no User to take the type from.
            user?.let {
                setSchool(userType, it, schoolName)
            }
        }
    }

    override fun onDestroy() {
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    /**
     * An empty current password is sent as null. On success the user sees a toast and is logged
     * out, and only NetworkError is caught.
     */
    override fun onSaveNewPasswordClick(currentPassword: String, newPassword: String) {
        launchUI {
            try {
                withIO {
                    OneAPI.getService().changePassword(
                        currentPassword = if (currentPassword.isNullOrEmpty()) null else currentPassword,
                        newPassword = newPassword)
                    }
                ToastUtil.showShort(R.string.password_updated)
                (activity as? BaseActivity<*>)?.logout()
            } catch (e: NetworkError) {
                LogUtil.e {"Unable to update the password." }
                ToastUtil.showShort(R.string.error_update_password)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserSchoolUpdated(schoolChanged: SubscribeEvent.UserSchoolChange) {
        FragmentExtension.getFragment(this).launchUI {
            val currentUserId = withIO { Session.getCurrentUserId() }
            val currentUserType = withIO { Session.getCurrentUserType() }
            // For someone else's profile, the school name comes from the loaded User and nothing
            // changes if it has no school. For the viewer's own profile, it comes from the
            // session.
            if (user == null || currentUserId != user!!.id) {
                user?.school?.let { setSchool(currentUserType, user!!, it.name) }
            } else {
                val schoolName = withIO { Session.getCurrentUserSchoolName() }
                setSchool(currentUserType, user!!, schoolName)
            }
        }
    }

    /**
     * currentRole is the viewer's role, while the type text belongs to the profile owner. Example:
     * a teacher viewing a student whose school is "North High" gets x_at_the_y formatted with
     * both. Any other viewer sees "Student@ North High". An empty school name or disabled display
     * leaves just "Student".
     */
    private fun setSchool(currentRole: Int, user: User, schoolName: String?) {
        val userType = User.getUserTypeLocalizedString(user.userType)
        val isSchoolDisplayEnable = !schoolName.isNullOrEmpty() && isSchoolDisplayEnable()
        view?.findViewById<TextView>(R.id.tvUserInfo)?.text = if (!isSchoolDisplayEnable) {
            userType
        } else if (currentRole == User.TYPE_TEACHER) {
            context?.getString(R.string.x_at_the_y, userType, schoolName)
        } else {
            "$userType@ $schoolName"
        }

    }

    /**
     * Displays the profile sections for [user]. The current role decides which fragment
     * is displayed.
     */
    suspend fun loadProfileSectionsFragment() {
        // A parent viewer always gets the parent-teacher sections, whatever the profile type.
        // Otherwise student profiles get student sections, and every other case, including a null
        // user, gets teacher sections.
        val targetUserFragment = if (withIO { Session.isParent() }) {
            ParentTeacherProfileSectionsFragment.newInstance(user)
        } else if (user?.userType == User.TYPE_STUDENT) {
            StudentProfileSectionsFragment.newInstance(user)
        } else {
            TeacherProfileSectionsFragment.newInstance(user)
        }
        // Replaces whatever is in sectionsContainer, so a repeated call leaves a single sections
        // fragment.
        LifecycleUtil.commitTransactionSafely(this, object : LifecycleUtil.TransactionBuilder {
            override fun createTransaction(transaction: FragmentTransaction): FragmentTransaction =
                transaction.replace(R.id.sectionsContainer, targetUserFragment)
        })
    }

    private fun showUploadAvatarDialog() {
        // Parents never get the upload dialog, and it also needs the host to be a ProfileActivity.
        if (!Session.isParent()) {
            (activity as? ProfileActivity)?.showUploadAvatarDialog()
        }
    }

    private fun loadBannerAd() {
        // No ad is requested while the fragment has no context.
        val ctx = context ?: return
        val publisherAdView = PublisherAdView(ctx)
        val adListener = object : AdListener() {
            override fun onAdLoaded() {
                view?.findViewById<LinearLayout>(R.id.rootViewBannerAd)?.visibility = View.VISIBLE
                // The card is emptied and the ad view detached from any earlier parent before it
                // is added. A view that still has a parent cannot be added again, so a second
                // onAdLoaded would otherwise fail.
                view?.findViewById<CardView>(R.id.cardViewBannerAd)?.takeIf { it.childCount != 0 }?.apply {
                    this.removeAllViews()
                }
                (publisherAdView.parent as? ViewGroup)?.apply {
                    this.removeView(publisherAdView)
                }
                view?.findViewById<CardView>(R.id.cardViewBannerAd)?.apply {
                    this.addView(publisherAdView)
                }
            }
        }
        AdsUtil.loadProfileBannerAd(this, publisherAdView, adListener)
    }

    companion object {
        /**
         * Only an id is stored, so getInitData must fetch the profile.
         */
        fun newInstance(userId: Long): ProfileFragment {
            val fragment = ProfileFragment()
            val arguments = fragment.arguments ?: Bundle()
            fragment.arguments = arguments
            arguments.putLong("user_id", userId)
            return fragment
        }

        fun newInstance(user: User?): ProfileFragment {
            val fragment = ProfileFragment()
            val arguments = fragment.arguments ?: Bundle()
            fragment.arguments = arguments
            // A null user stores id 0 and a null parcelable, which leads getInitData to request id
            // 0.
            arguments.putLong(
                "user_id", user?.id ?: 0L)
            arguments.putParcelable(
                "user", user)
            return fragment
        }
    }
}

/*
 * Decides where the app goes when it is launched. If the launching intent carries a
 * notification_type extra, NotificationRouter handles the click and the activity finishes in its
 * callback. Otherwise, several launchIO tasks start side by side: choosing the next screen from
 * the onboarding step, fetching ad metadata, and refreshing A/B test groups. Notification channels
 * are registered on the calling thread meanwhile. Signed-in means Session.getCurrentUserId() is
 * above zero. goToNextActivity turns the step string into an intent, carries a deep link across,
 * starts it and finishes the splash.
 */
package com.edmodo.app.page.launch

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.edmodo.app.Edmodo
import com.edmodo.app.application.NotificationRouter
import com.edmodo.app.application.NotificationUtil
import com.edmodo.app.base.activity
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.page.auth.AuthActivity
import com.edmodo.app.page.auth.step.UserRegStepHelper
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.network.http.Guest

/**
 * Launch screen: routes a notification click, or opens the screen for the user's next onboarding step.
 */

@Guest
class SplashActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.d { "SplashActivity onCreate start." }
        super.onCreate(savedInstanceState)

        val intent = intent
        // hasExtra checks only that the key is present, whatever its value, and the null check
        // guards the platform-typed intent.
        if (intent != null && intent.hasExtra("notification_type")) {
            // The splash stays open until the router calls back, and only then finishes.
            NotificationRouter.routeNotificationClick(this) {
                finish()
            }
        } else {
            // goToNextActivity suspends, so it runs inside this coroutine and finishes the
            // activity itself at its end.
            activity.launchIO {
                goToNextActivity()
            }
            // getAdsMetaData starts its own coroutine, so this outer one only performs the
            // signed-in check.
            launchIO {
                getAdsMetaData()
            }
            // The A/B groups the screens check are fetched again with each start of a signed-in user.
            if (Session.getCurrentUserId() > 0) {
                launchIO {
                    try {
                        updateAbTestGroups()
                    } catch (error: NetworkError) {
                        LogUtil.e(error, AbTestFailureMessage)
                    }
                }
            }
            launchIO {
                LogUtil.d { "SplashActivity onCreateWork start." }
                // A signed-in user's A/B test groups are kept for the screens that read them.
                if (Session.getCurrentUserId() > 0) {
                    try {
                        updateAbTestGroups()
                    } catch (error: NetworkError) {
                        LogUtil.e(error, AbTestFailureMessage)
                    }
                }
            }
            // Create notification channels
            if (Edmodo.isClassroomApp()) {
                // The set of channels depends on the app build: classroom channels for the
                // classroom app, parents channels otherwise.
                NotificationUtil.registerNotificationChannel(activity)
            } else {
                NotificationUtil.registerParentsNotificationChannel(activity)
            }
        }
        LogUtil.d { "SplashActivity onCreate end." }
    }

    private fun getAdsMetaData() {
        // Only fetch ads for a signed-in user
        if (Session.getCurrentUserId() > 0) {
            launchIO {
                try {
                    // A null response is skipped, so ad metadata is saved and GetAdsSuccess is
                    // posted only for a non-null body.
                    val adsResponse = OneAPI.service.getAds()
                    LogUtil.d { "GetAdsSuccess" }
                    adsResponse?.also {
                        Session.saveAdMetadata(it)
                        EventBusUtil.post(SubscribeEvent.GetAdsSuccess())
                    }
                } catch (error: NetworkError) {
                    LogUtil.e(error) { "Error getting ads meta data." }
                }
            }
        }
    }

    private suspend fun goToNextActivity() {
        // The returned step string selects a branch below, and several steps share one
        // AuthActivity start fragment.
        var nextStep = UserRegStepHelper.getNextOnboardingStep(null)

        var intent: Intent? = when (nextStep) {
            "init" -> {
                AuthActivity.createIntent()
            }
            "s_complete_profile",
            "p_complete_profile",
            "t_complete_profile" -> {
                AuthActivity.createIntent(AuthActivity.FIRST_FRAGMENT_IS_NAME_INPUT)
            }
            "s_notify_parent" -> {
                AuthActivity.createIntent(AuthActivity.FIRST_FRAGMENT_IS_ACCOUNT_SAFETY)
            }
            "p_verify_email",
            "s_verify_email",
            "t_verify_email" -> {
                AuthActivity.createIntent(AuthActivity.FIRST_FRAGMENT_IS_VERIFY_EMAIL).apply {
                    // The same verify-email fragment gets false here and true for
                    // s_verify_parent_email, so that flag alone tells the two cases apart.
                    putExtra("verified_parent_email", false)
                }
            }
            "s_verify_parent_email" -> {
                AuthActivity.createIntent(AuthActivity.FIRST_FRAGMENT_IS_VERIFY_EMAIL).apply {
                    putExtra("verified_parent_email", true)
                }
            }
            "s_fill_birthday",
            "t_fill_birthday" -> {
                AuthActivity.createIntent(AuthActivity.FIRST_FRAGMENT_IS_FILL_BIRTHDAY)
            }
            "t_intention_picker" -> {
                AuthActivity.createIntent(AuthActivity.FIRST_FRAGMENT_IS_INTENTION_PICKER)
            }
            "s_reset_password",
            "t_reset_password" -> {
                AuthActivity.createIntent(AuthActivity.FIRST_FRAGMENT_IS_RESET_PASSWORD)
            }
            "p_verify_phone" -> {
                AuthActivity.createIntent(AuthActivity.FIRST_FRAGMENT_IS_VERIFY_PHONE).apply {
                    putExtra("verified_parent_phone", false)
                }
            }
            "s_verify_parent_phone" -> {
                // Like the email case, the phone fragment is told by this flag whether the step is
                // s_verify_parent_phone (true) or p_verify_phone (false).
                AuthActivity.createIntent(AuthActivity.FIRST_FRAGMENT_IS_VERIFY_PHONE).apply {
                    putExtra("verified_parent_phone", true)
                }
            }
            "done" -> {
                NavigationTabActivity.createIntent().apply {
                    // Setting flags to 0 clears any flags createIntent may have set, so the tab
                    // screen starts with none.
                    flags = 0
                }
            }
            else -> {
                // An unknown step is recorded as an exception but still opens the tab screen, so
                // the user is not left on the splash.
                ExceptionLogUtil.log(IllegalStateException("Wrong step: $nextStep"))
                NavigationTabActivity.createIntent().apply {
                    flags = 0
                }
            }
        }

        // Forward the deep link to the next screen.
        activity.intent?.also {
            // The extra defaults to false, so a missing extra means no forwarding. The data URI is
            // copied from the splash's own launching intent.
            if (it.getBooleanExtra("is_deep_link", false)) {
                intent?.also { i ->
                    i.putExtra("is_deep_link", true)
                    i.data = activity.intent?.data
                }
            }
        }
        ActivityUtil.startActivity(activity, intent)
        // Finishing right after the start takes the splash off the back stack, so Back from the
        // next screen does not return here.
        finish()
        LogUtil.d { "SplashActivity goToNextActivity." }
    }

}

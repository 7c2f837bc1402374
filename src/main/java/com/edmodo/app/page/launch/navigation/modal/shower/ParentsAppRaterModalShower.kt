/*
 * Shows the app rater dialog to a parent outside the classroom app. The conditions are that
 * APP_RATER_ON is set, the launch count has reached 10, and three days have passed since
 * FIRST_LAUNCH_TIME. Showing resets both counters. Each of the dialog's three listeners ends the
 * modal, and the first two also turn APP_RATER_ON off for good.
 */
package com.edmodo.app.page.launch.navigation.modal.shower

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.edmodo.app.Edmodo
import com.edmodo.app.model.Session
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.launch.navigation.modal.IModalShower
import com.edmodo.app.page.launch.navigation.modal.ModalController
import com.edmodo.app.page.launch.navigation.modal.Page
import com.edmodo.app.util.ActivityStackUtil
import com.edmodo.library.core.kotlin.withIO

/**
 * Asks a parent using the parents app to rate it in the store, once the app was opened often
 * enough over a few days; "rate now" opens the app's store page.
 */
class ParentsAppRaterModalShower : IModalShower {

    override var isShowing = false

    override suspend fun prepare() {}

    override suspend fun isReadyShow(page: Page?): Boolean = withIO {
        // Example: 12 launches with only two days since the first launch gives false; once the
        // third day has passed it gives true.
        !Edmodo.isClassroomApp() && Session.isParent() &&
            SharedPref.get<Boolean>(SharedPrefKey.APP_RATER_ON) &&
            SharedPref.get<Int>(SharedPrefKey.LAUNCH_COUNT) >= LAUNCH_COUNT_THRESHOLD &&
            System.currentTimeMillis() - SharedPref.get<Long>(SharedPrefKey.FIRST_LAUNCH_TIME) >= LAUNCH_TIME_THRESHOLD
    }

    override suspend fun show() {
        val activity = ActivityStackUtil.firstOrNull { !it.isFinishing } as? FragmentActivity ?: return
        isShowing = true
        // The reset happens before the dialog, so the third listener, which leaves APP_RATER_ON
        // on, brings the dialog back only after another 10 launches and three days.
        withIO {
            SharedPref.set(SharedPrefKey.FIRST_LAUNCH_TIME, System.currentTimeMillis())
            SharedPref.set(SharedPrefKey.LAUNCH_COUNT, 0)
        }
        AlertDialogFactory.showAppRaterDialog(
            activity,
            { _, _ ->
                SharedPref.set(SharedPrefKey.APP_RATER_ON, false)
                try {
                    // Without an app to handle the store intent, the exception is caught and
                    // showDone still runs.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                } catch (e: ActivityNotFoundException) {
                    // no store app to rate with
                }
                showDone()
            },
            { _, _ ->
                SharedPref.set(SharedPrefKey.APP_RATER_ON, false)
                showDone()
            },
            { _, _ -> showDone() },
        )
    }

    private fun showDone() {
        isShowing = false
        ModalController.onModalDone(this)
    }

    companion object {
        private const val LAUNCH_COUNT_THRESHOLD = 10
        /**
         * Three days in milliseconds: 259,200,000.
         */
        private const val LAUNCH_TIME_THRESHOLD = 3L * 24 * 60 * 60 * 1000
    }
}

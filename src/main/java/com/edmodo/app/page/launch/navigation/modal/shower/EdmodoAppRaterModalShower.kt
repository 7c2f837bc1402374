/*
 * Decides when to ask the user to rate the app and shows that request as a dialog. isReadyShow
 * reads three stored values (the on switch, the launch count and the first launch time), and show
 * displays the dialog on the top activity that is not finishing. The first two dialog callbacks
 * switch the rater off, while the third only closes it, and all three end in showDone. showDone
 * clears isShowing and hands control back to ModalController.
 */
package com.edmodo.app.page.launch.navigation.modal.shower

import androidx.fragment.app.FragmentActivity
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.launch.navigation.modal.IModalShower
import com.edmodo.app.page.launch.navigation.modal.ModalController
import com.edmodo.app.page.launch.navigation.modal.Page
import com.edmodo.app.util.ActivityStackUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class EdmodoAppRaterModalShower: IModalShower {

    companion object {
        private val LAUNCH_COUNT_THRESHOLD = 10
        /**
         * 3600000 ms is one hour, so this is 3 days, or 259,200,000 ms.
         */
        private val LAUNCH_TIME_THRESHOLD = 3600000 * 24 * 3
    }

    override var isShowing = false

    override suspend fun prepare() {}

    override suspend fun isReadyShow(page: Page?): Boolean {
        return withIO {
            // Ready once the rater is on and the app was launched often and long enough ago
            SharedPref.get<Boolean>(SharedPrefKey.APP_RATER_ON) &&
                SharedPref.get<Int>(SharedPrefKey.LAUNCH_COUNT) >= LAUNCH_COUNT_THRESHOLD &&
                System.currentTimeMillis() - SharedPref.get<Long>(SharedPrefKey.FIRST_LAUNCH_TIME) >= LAUNCH_TIME_THRESHOLD
        }
    }

    override suspend fun show() {
        val activity = ActivityStackUtil.firstOrNull { !it.isFinishing }
        // With no usable FragmentActivity the method returns before isShowing is set and before
        // the counters are reset.
        if (activity !is FragmentActivity) {
            return
        }

        isShowing = true
        withIO {
            // Resetting before the dialog appears means any outcome restarts the wait: another 10
            // launches and 3 days from now.
            resetAppRater()
        }
        AlertDialogFactory.showAppRaterDialog(activity,
            { _, _ ->
                launchUI {
                    // The preference write runs on the IO dispatcher, and showDone then runs back
                    // on the UI coroutine.
                    withIO { turnOffAppRater() }
                    showDone()
                }
            },
            { _, _ ->
                launchUI {
                    withIO { turnOffAppRater() }
                    showDone()
                }
            },
            { dialog, _ ->
                dialog?.cancel()
                // APP_RATER_ON stays true on this path, so the prompt can come back once the fresh
                // counters pass the thresholds.
                showDone()
            })
    }

    private fun showDone() {
        isShowing = false
        ModalController.onModalDone(this)
    }

    internal fun turnOffAppRater() {
        SharedPref.set(SharedPrefKey.APP_RATER_ON, false)
    }

    private fun resetAppRater() {
        SharedPref.set(SharedPrefKey.FIRST_LAUNCH_TIME, System.currentTimeMillis())
        SharedPref.set(SharedPrefKey.LAUNCH_COUNT, 0)
    }
}

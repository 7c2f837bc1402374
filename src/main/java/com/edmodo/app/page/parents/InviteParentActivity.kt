/*
 * Hosts InviteParentFragment, hands it the launch intent, and closes or backs out when the
 * fragment reports through the account-safety callbacks. The tracking trigger extra controls most
 * of the behaviour. Any value other than "organic", including a missing one, counts as a prompt:
 * it swaps the up indicator and records a prompt count and timestamp in SharedPref. The value
 * "existing_user_timer" makes the up button open the navigation screen instead of using the
 * default handling. createIntent fills in the extras, and its defaults produce a screen that is
 * not counted as a prompt.
 */
package com.edmodo.app.page.parents

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.databinding.InviteParentActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.util.ActivityUtil

class InviteParentActivity : BaseActivity<InviteParentActivityBinding>(), InviteParentFragment.AccountSafetyListener {

    /** True unless the screen was opened organically */
    private val isPrompted: Boolean
        get() = "organic" != intent?.getStringExtra(EXTRA_TRACKING_TRIGGER)

    override fun createBinding(): InviteParentActivityBinding {
        return InviteParentActivityBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showBackButton()

        // A missing trigger reads as null, which also counts as prompted. Only the exact string
        // "organic" skips the counting.
        if (isPrompted) {
            setClearHomeAsUpIndicator()
            // The getter reads the stored count, one is added, and the setter writes it back, so a
            // stored 2 becomes 3.
            userPromptCount++
            userLastPromptedTime = System.currentTimeMillis()
        }
    }

    /**
     * The fragment receives the whole launch intent, so the student id and name extras reach it
     * through that intent.
     */
    override fun createMainContentFragment(): Fragment {
        return InviteParentFragment.newInstance(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Only the up button with the trigger "existing_user_timer" is handled here. Every other
        // item or trigger falls through to the base handling.
        if (itemId == android.R.id.home
                && intent?.getStringExtra(EXTRA_TRACKING_TRIGGER) == "existing_user_timer") {
            // back to the navigation screen (tab 102) when launched by the existing user timer
            ActivityUtil.startActivity(this, NavigationTabActivity.createIntent(102))
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onAccountSafetySuccessfully() {
        finish()
    }

    /**
     * Skipping is routed through the back press, whereas success finishes the activity directly.
     */
    override fun onAccountSafetySkipClick() {
        onBackPressed()
    }

    companion object {
        private const val EXTRA_TRACKING_TRIGGER = "tracking_trigger"

        private const val EXTRA_STUDENT_ID = "student_id"
        private const val EXTRA_STUDENT_NAME = "name"

        /**
         * The value lives in SharedPref under INVITE_PARENT_PROMPT_COUNT and not in memory, so
         * every read or write goes to the preference and the count outlasts this activity.
         */
        private var userPromptCount: Int
            get() {
                return SharedPref.get(SharedPrefKey.INVITE_PARENT_PROMPT_COUNT)
            }
            private set(count) {
                SharedPref.set(SharedPrefKey.INVITE_PARENT_PROMPT_COUNT, count)
            }

        /**
         * Holds milliseconds from System.currentTimeMillis, stored in the same preference-backed
         * way as the count.
         */
        private var userLastPromptedTime: Long
            get() {
                return SharedPref.get(SharedPrefKey.INVITE_PARENT_LAST_PROMPT_TIME)
            }
            private set(timeShown) {
                SharedPref.set(SharedPrefKey.INVITE_PARENT_LAST_PROMPT_TIME, timeShown)
            }

        /**
         * @param eventTrackingTrigger  String handle used to track which page navigate to invite parent
         * @param studentId             student id to invite
         * @param studentName           student name to display
         */
        @JvmStatic
        @JvmOverloads
        fun createIntent(
                eventTrackingTrigger: String? = "organic",
                studentId: Long = -1L,
                studentName: String? = null): Intent {
            // With all defaults, as in createIntent(), the extras are "organic", -1 and a null
            // name, so onCreate neither counts a prompt nor changes the up indicator.
            return Intent(Edmodo.getInstance(), InviteParentActivity::class.java).apply {
                putExtra(EXTRA_TRACKING_TRIGGER, eventTrackingTrigger)
                putExtra(EXTRA_STUDENT_ID, studentId)
                putExtra(EXTRA_STUDENT_NAME, studentName)
            }
        }
    }
}

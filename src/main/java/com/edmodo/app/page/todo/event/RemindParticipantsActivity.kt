/*
 * Hosts RemindParticipantsFragment with a back button and hands it the current reminder choice.
 * The choice travels under "reminder_min_before": createIntent puts it in the intent, and
 * createMainContentFragment reads it back, falling back to 0 (no reminder) when the extra is
 * missing.
 */
package com.edmodo.app.page.todo.event

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity

/**
 * Picks how many minutes before an event its participants are reminded.
 * @see RemindParticipantsFragment
 */
class RemindParticipantsActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    override fun createMainContentFragment(): Fragment =
        RemindParticipantsFragment.newInstance(intent.getIntExtra("reminder_min_before", 0))

    companion object {
        /**
         * @param minutesBefore The current choice; 0 is no reminder.
         */
        fun createIntent(minutesBefore: Int): Intent =
            Intent(Edmodo.getInstance(), RemindParticipantsActivity::class.java)
                .putExtra("reminder_min_before", minutesBefore)
    }
}

/*
 * Hosts RecurringEventFragment in a single-fragment activity with a back button, taking its
 * arguments from the intent extras that createIntent writes.
 */
package com.edmodo.app.page.todo.event

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.stream.RecurringSettings
import java.util.Date

class RecurringEventActivity : BaseSingleFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    override fun createMainContentFragment(): Fragment {
        // Missing extras fall back to null settings, event type 0 and a null date. A date extra
        // that is not a Date also becomes null through as?.
        return RecurringEventFragment.newInstance(
            intent.getParcelableExtra<RecurringSettings>("recurring_settings"),
            intent.getIntExtra("event_type", 0),
            intent.getSerializableExtra("date") as? Date
        )
    }

    companion object{
        @JvmStatic fun createIntent(
            recurringSettings: RecurringSettings?,
            eventType: Int,
            startAt: Date?
        ): Intent {
            val intent = Intent(Edmodo.getInstance(), RecurringEventActivity::class.java)
            // These keys must match the ones read in createMainContentFragment. The settings
            // travel as a Parcelable and the date as a Serializable.
            intent.putExtra("recurring_settings", recurringSettings)
            intent.putExtra("date", startAt)
            intent.putExtra("event_type", eventType)
            return intent
        }
    }
}

/*
 * Hosts the list of users who liked an announcement, with a back button. The announcement is known
 * only by its id, stored under the "message_id" extra by createIntent and read back in
 * createMainContentFragment. An intent without that extra gives id 0.
 */
package com.edmodo.app.page.stream

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity

class AnnouncementPeopleWhoLikeActivity : BaseSingleFragmentActivity() {

    companion object {
        fun createIntent(messageId: Long): Intent {
            // Uses the application instance as the Context, so callers need no Activity to build
            // the intent.
            return Intent(Edmodo.instance, AnnouncementPeopleWhoLikeActivity::class.java).apply {
                putExtra("message_id", messageId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    override fun createMainContentFragment(): Fragment =
        AnnouncementPeopleWhoLikeFragment.newInstance(
            intent.getLongExtra("message_id", 0L)
        )
}

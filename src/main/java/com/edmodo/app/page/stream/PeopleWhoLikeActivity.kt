/*
 * Hosts the list of users who liked a message, with a back button. createIntent stores the whole
 * Message as a Parcelable under the "message" extra. createMainContentFragment reads it back and
 * passes it to PeopleWhoLikeFragment, which gets null when the extra is missing.
 */
package com.edmodo.app.page.stream

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.stream.Message

class PeopleWhoLikeActivity : BaseSingleFragmentActivity() {

    companion object {
        @JvmStatic
        fun createIntent(message: Message?): Intent {
            return Intent(Edmodo.instance, PeopleWhoLikeActivity::class.java).apply {
                putExtra("message", message)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    override fun createMainContentFragment(): Fragment =
        PeopleWhoLikeFragment.newInstance(
            intent.getParcelableExtra<Message>("message")
        )
}

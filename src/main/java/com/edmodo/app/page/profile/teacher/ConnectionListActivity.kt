/*
 * Hosts a single ConnectionListFragment with a back button. It takes the profile user id and
 * connection count from Intent extras, which createIntent writes and createMainContentFragment
 * reads back.
 */
package com.edmodo.app.page.profile.teacher

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity

class ConnectionListActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(savedInstanceState).also {
        ActivityExtension.showBackButton(this)
    }

    override fun createMainContentFragment(): Fragment {
        // Both extras default to 0 when the Intent was not built by createIntent.
        val userId = intent.getLongExtra("user_id", 0L)
        val numOfConnections = intent.getIntExtra(KEY_NUM_OF_CONNECTIONS, 0)
        return ConnectionListFragment.newInstance(userId, numOfConnections)
    }

    companion object {
        private const val KEY_NUM_OF_CONNECTIONS = "num_of_connections"

        @JvmStatic
        fun createIntent(userId: Long, numOfConnections: Int): Intent =
            Intent(Edmodo.instance, ConnectionListActivity::class.java).apply {
                putExtra("user_id", userId)
                putExtra(KEY_NUM_OF_CONNECTIONS, numOfConnections)
            }
    }
}

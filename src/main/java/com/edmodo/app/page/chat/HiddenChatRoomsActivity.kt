/*
 * Shows hidden chat rooms in a single-fragment activity. createIntent stores the invisible-roles
 * flag as an extra, and createMainContentFragment reads it back to build the fragment. onCreate
 * adds a back button and the title.
 */
package com.edmodo.app.page.chat

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity

class HiddenChatRoomsActivity : BaseSingleFragmentActivity() {

    companion object {
        fun createIntent(includeInvisibleRoles: Boolean): Intent {
            val intent = Intent(Edmodo.getInstance(), HiddenChatRoomsActivity::class.java)
            intent.putExtra("with_invisible_roles", includeInvisibleRoles)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
        setTitle(R.string.hidden_messages)
    }

    override fun createMainContentFragment(): Fragment {
        // A missing extra reads as false, so an intent not built by createIntent leaves invisible
        // roles out.
        val includeInvisibleRoles = intent.getBooleanExtra("with_invisible_roles", false)
        return HiddenChatRoomsFragment.newInstance(includeInvisibleRoles)
    }
}

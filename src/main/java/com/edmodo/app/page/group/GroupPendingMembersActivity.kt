/*
 * Lists pending member requests for one group and tints the toolbar and status bar with that
 * group's colour. The membership arrives as a Parcelable extra from createIntent, is written back
 * out in onSaveInstanceState, and is handed to the fragment built in createMainContentFragment.
 * onCreate fills the field before calling super.onCreate, so anything that super call triggers
 * already sees it.
 */
package com.edmodo.app.page.group

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.util.StatusBarCompat

class GroupPendingMembersActivity : BaseSingleFragmentActivity() {


    /**
     * current group membership.
     */
    private var groupMembership: GroupMembership? = null

    /**
     * The initializing method of this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // On first launch the membership comes from the intent; after recreation it comes from the
        // saved bundle, with both using the key "group_membership".
        if (savedInstanceState == null) {
            val intent = intent
            groupMembership = intent.getParcelableExtra("group_membership")
        } else {
            groupMembership = savedInstanceState.getParcelable("group_membership")
        }
        super.onCreate(savedInstanceState)
        setTitle(R.string.member_requests)
        ActivityExtension.showBackButton(this)
        // Color.parseColor takes a string such as "#3366CC" (or "#AARRGGBB" or a colour name) and
        // returns its packed int, used for both bars.
        setStatusBarAndToolbarColor(Color.parseColor(groupMembership?.hexColor))
    }

    /**
     * When screen rotate,this method will be called before destroying activity.
     * In order to preserve some data variables.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Stored under the same key that onCreate reads when the activity is recreated.
        outState.putParcelable("group_membership", groupMembership)
        super.onSaveInstanceState(outState)
    }

    /**
     * Creates main content fragment.
     */
    override fun createMainContentFragment(): Fragment {
        return GroupPendingMembersFragment.newInstance(groupMembership)
    }


    /**
     * Set toolbar and status bar color.
     */
    private fun setStatusBarAndToolbarColor(color: Int) {
        // Toolbar and status bar get the same colour.
        setToolbarColor(color)
        StatusBarCompat.setStatusBarStyle(this, color, false)
    }

    companion object {
        /**
         * Creates an Intent with data.
         */
        @JvmStatic fun createIntent(groupMembership: GroupMembership?): Intent {
            val intent = Intent(Edmodo.getInstance(),
                    GroupPendingMembersActivity::class.java)
            intent.putExtra("group_membership", groupMembership)
            return intent
        }
    }
}

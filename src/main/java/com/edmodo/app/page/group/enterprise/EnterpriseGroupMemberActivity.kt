/*
 * Shows an institution group's member list under the shared sub-menu layout. The base activity
 * builds the screen from three hooks: the binding, the main fragment and the title. The main
 * fragment is a GroupMembersFragment built from the group and membership that createIntent caches
 * into the intent.
 */
package com.edmodo.app.page.group.enterprise

import android.content.Intent
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.bindingbridge.EnterpriseSubMenuBindingBridge
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.group.fragment.GroupMembersFragment
import com.edmodo.library.util.cache.CacheHelper

/**
 * The members of an institution's group, under the group's header.
 */
class EnterpriseGroupMemberActivity : BaseEnterpriseSubMenuActivity() {

  override fun createBinding(): EnterpriseSubMenuBindingBridge =
    EnterpriseSubMenuBindingBridge.createSubMenuFragmentBinding(layoutInflater)

  override fun createMainContentFragment(): Fragment = GroupMembersFragment.newInstance(group, groupMembership)

  override fun getMainTitle(): String = getString(R.string.members)

  companion object {
    @JvmStatic
    fun createIntent(group: Group?, groupMembership: GroupMembership?): Intent {
      // The group and the membership are cached under the keys "group" and "group_membership", the
      // same keys every sub-menu activity in this package uses; either may be null.
      val intent = Intent(Edmodo.getInstance(), EnterpriseGroupMemberActivity::class.java)
      CacheHelper.putParcelCache(intent, intent, "group", group)
      CacheHelper.putParcelCache(intent, intent, "group_membership", groupMembership)
      return intent
    }
  }
}

/*
 * Shows an institution group's small groups under the shared sub-menu layout. It uses
 * SmallGroupsFragment, built from the cached group and membership, as the main fragment.
 */
package com.edmodo.app.page.group.enterprise

import android.content.Intent
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.bindingbridge.EnterpriseSubMenuBindingBridge
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.group.fragment.SmallGroupsFragment
import com.edmodo.library.util.cache.CacheHelper

/**
 * The small groups of an institution's group.
 */
class EnterpriseSmallGroupActivity : BaseEnterpriseSubMenuActivity() {

  override fun createBinding(): EnterpriseSubMenuBindingBridge =
    EnterpriseSubMenuBindingBridge.createSubMenuFragmentBinding(layoutInflater)

  override fun createMainContentFragment(): Fragment = SmallGroupsFragment.newInstance(group, groupMembership)

  override fun getMainTitle(): String = getString(R.string.small_groups)

  companion object {
    @JvmStatic
    fun createIntent(group: Group?, groupMembership: GroupMembership?): Intent {
      // The group and membership go into the intent cache under "group" and "group_membership", as
      // in the other sub-menu activities.
      val intent = Intent(Edmodo.getInstance(), EnterpriseSmallGroupActivity::class.java)
      CacheHelper.putParcelCache(intent, intent, "group", group)
      CacheHelper.putParcelCache(intent, intent, "group_membership", groupMembership)
      return intent
    }
  }
}

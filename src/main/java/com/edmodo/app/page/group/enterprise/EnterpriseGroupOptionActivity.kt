/*
 * Shows an institution group's settings under the shared sub-menu layout. The main fragment is a
 * GroupSettingsFragment built from the cached group and membership. When the "show_join_dialog"
 * extra is true, onCreate also opens the invite dialog once. That dialog shows the group's join
 * code and invite link, its listing and whether the current member manages the group.
 */
package com.edmodo.app.page.group.enterprise

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.bindingbridge.EnterpriseSubMenuBindingBridge
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.group.GroupSettingsFragment
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.library.util.cache.CacheHelper

/**
 * The options (settings) of an institution's group; opened right after the group is created, it
 * first shows how others join it.
 */
class EnterpriseGroupOptionActivity : BaseEnterpriseSubMenuActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The local copy lets the null check on group.code smart-cast group for the block below.
    val group = group
    // Only on a fresh start, so the dialog does not reappear after recreation. It also needs a
    // join code, since the code and invite link are built from it.
    if (savedInstanceState == null && intent.getBooleanExtra(KEY_SHOW_JOIN_DIALOG, false) && group?.code != null) {
      // Only the first listing is read; with no listing the dialog falls back to "private_type"
      // and anyoneCanJoin false.
      val listing = group.groupListing?.firstOrNull()
      // The invite link is AppSettings' group-invite prefix followed by the code. The manager flag
      // is true for an owner or co-teacher role parsed from the membership.
      InviteToEnterpriseGroupDialogFragment.newInstance(
        EnterpriseGroupInviteData(
          group.code ?: "", AppSettings.current.urlGroupInvitePrefix + group.code, group.id,
          group.isLocked,
          GroupUserPermissionManager.isManager(GroupUserPermissionManager.parseRole(groupMembership)),
          listing?.institutionName, listing?.listingType ?: "private_type", listing?.anyoneCanJoin ?: false
        )
      ).showOnResume(this)
    }
  }

  override fun createBinding(): EnterpriseSubMenuBindingBridge =
    EnterpriseSubMenuBindingBridge.createSubMenuFragmentBinding(layoutInflater)

  override fun createMainContentFragment(): Fragment = GroupSettingsFragment.newInstance(group, groupMembership)

  override fun getMainTitle(): String = getString(R.string.options)

  companion object {
    private const val KEY_SHOW_JOIN_DIALOG = "show_join_dialog"

    @JvmStatic
    fun createIntent(group: Group?, groupMembership: GroupMembership?, showJoinDialog: Boolean = false): Intent {
      val intent = Intent(Edmodo.getInstance(), EnterpriseGroupOptionActivity::class.java)
      CacheHelper.putParcelCache(intent, intent, "group", group)
      CacheHelper.putParcelCache(intent, intent, "group_membership", groupMembership)
      intent.putExtra(KEY_SHOW_JOIN_DIALOG, showJoinDialog)
      return intent
    }
  }
}

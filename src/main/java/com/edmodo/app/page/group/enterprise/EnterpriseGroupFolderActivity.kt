/*
 * Opens an enterprise group submenu screen whose main content is a library fragment listing the
 * group's folders. createIntent stores the group and membership in the intent through the parcel
 * cache under the keys "group" and "group_membership". createMainContentFragment reads group and
 * groupMembership, builds a folder path from them, and passes that path with the group and owner
 * ids to the library fragment.
 */
package com.edmodo.app.page.group.enterprise

import android.content.Intent
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.bindingbridge.EnterpriseSubMenuBindingBridge
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.library.fragment.EdmodoLibraryFragment
import com.edmodo.app.util.Slugify
import com.edmodo.library.util.cache.CacheHelper

class EnterpriseGroupFolderActivity : BaseEnterpriseSubMenuActivity() {

  override fun createBinding(): EnterpriseSubMenuBindingBridge {
    return EnterpriseSubMenuBindingBridge.createSubMenuFragmentBinding(layoutInflater)
  }

  override fun createMainContentFragment(): Fragment {
    super.createMainContentFragment()

    val prefix =
      if (group?.isSmallGroup == true)
        "groups/small_groups/folders/"
      else
        "groups/folders/"

    // If the group name is null, the slug input is a space followed by the group id, and "null"
    // stands in for the id when the group itself is null.
    val slug = Slugify.slug(group?.name ?: " ${group?.id}")
    val path = "$prefix$slug"

    val type = EdmodoLibraryFragment.Type.GROUP
    // A missing group or membership gives id 0 and a non-teacher view.
    val id = group?.id ?: 0L
    val isTeacher = groupMembership?.isAdmin ?: false

    return EdmodoLibraryFragment.newInstance(type, id, path, isTeacher, group?.owner?.id ?: 0L)
  }

  override fun getMainTitle(): String {
    return getString(com.edmodo.androidlibrary.R.string.folders)
  }

  companion object {
    @JvmStatic
    fun createIntent(group: Group?, groupMembership: GroupMembership?): Intent {
      val intent = Intent(Edmodo.getInstance(), EnterpriseGroupFolderActivity::class.java)
      CacheHelper.putParcelCache(intent, intent, "group", group)
      CacheHelper.putParcelCache(intent, intent, "group_membership", groupMembership)
      return intent
    }
  }
}

/*
 * Defines the base type for group member roles: each subclass supplies a level, two display names
 * and its own Parcel layout, while the permission bits are held here. When no explicit value has
 * been set, reading permissionValues asks GroupUserPermissionManager to generate the bits from the
 * role.
 */
package com.edmodo.app.page.group.role

import android.os.Parcelable
import com.edmodo.app.page.group.permission.GroupUserPermissionManager

abstract class Role : Parcelable {
  // -1 means the permissions are derived from the role itself.
  var permissionValues: Long = -1
    get() = if (field == -1L) GroupUserPermissionManager
        .generate(this) else field

  abstract val level: Long

  abstract val accessRoleName: String

  abstract val accessEnterpriseRoleName: String

  companion object {
    /**
     * The checks run in order (owner, co-teacher, teacher, student) and the first match wins; when
     * none matches, an empty string is returned.
     */
    fun getTrackRoleName(role: Role?): String {
      return when {
        GroupUserPermissionManager.isOwner(role) -> {
          "owner"
        }
        GroupUserPermissionManager.isCoTeacher(role) -> {
          "co_teacher"
        }
        GroupUserPermissionManager.isTeacher(role) -> {
          "teacher"
        }
        GroupUserPermissionManager.isStudent(role) -> {
          "student"
        }
        else -> {
          ""
        }
      }

    }
  }
}

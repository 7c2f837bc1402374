/*
 * Defines the owner role, at level 16 the highest of the five role classes here, whose enterprise
 * name is the same string as its regular name. Like the other roles, it is parcelled as just its
 * permission long, read back in the Parcel constructor.
 */
package com.edmodo.app.page.group.role

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo

class Owner : Role {
  override val level: Long
    get() = 16

  override val accessRoleName: String
    get() = Edmodo.getStringById(R.string.member_owner)

  override val accessEnterpriseRoleName: String
    get() = accessRoleName

  constructor()

  constructor(source: Parcel) {
    permissionValues = source.readLong()
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The value comes through the Role getter, so -1 is replaced by the generated permissions
    // before writing.
    dest.writeLong(permissionValues)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<Owner> = object : Parcelable.Creator<Owner> {
      override fun createFromParcel(source: Parcel): Owner {
        return Owner(source)
      }

      override fun newArray(size: Int): Array<Owner?> {
        return arrayOfNulls(size)
      }
    }
  }
}

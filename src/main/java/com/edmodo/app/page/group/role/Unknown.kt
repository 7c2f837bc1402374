/*
 * Defines the fallback role at level 1, the lowest of the five role classes here, whose regular
 * and enterprise display names are both empty strings. It parcels only its permission long, which
 * the Parcel constructor restores.
 */
package com.edmodo.app.page.group.role

import android.os.Parcel
import android.os.Parcelable

class Unknown : Role {
  override val level: Long
    get() = 1

  override val accessEnterpriseRoleName: String
    get() = ""

  override val accessRoleName: String
    get() = ""

  constructor()

  constructor(source: Parcel) {
    permissionValues = source.readLong()
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The getter turns an unset -1 into generated permissions before the value is written.
    dest.writeLong(permissionValues)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<Unknown> = object : Parcelable.Creator<Unknown> {
      override fun createFromParcel(source: Parcel): Unknown {
        return Unknown(source)
      }

      override fun newArray(size: Int): Array<Unknown?> {
        return arrayOfNulls(size)
      }
    }
  }
}

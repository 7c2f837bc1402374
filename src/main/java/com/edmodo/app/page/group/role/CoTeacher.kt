/*
 * Defines the co-teacher group role at level 8, with its regular and enterprise display names read
 * from string resources. It is written to a Parcel as one long holding its permission bits, and
 * CREATOR rebuilds it through the Parcel constructor, which reads that long back.
 */
package com.edmodo.app.page.group.role

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo

class CoTeacher : Role {
  constructor()

  constructor(source: Parcel) {
    permissionValues = source.readLong()
  }

  override val level: Long
    get() = 8

  override val accessRoleName: String
    get() = Edmodo.getStringById(R.string.member_coteacher)

  override val accessEnterpriseRoleName: String
    get() = Edmodo.getStringById(R.string.admin)

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Reading permissionValues goes through the Role getter, so an unset value of -1 is written as
    // the generated permissions, and the restored object keeps that fixed value.
    dest.writeLong(permissionValues)
  }

  companion object {
@JvmField
    val CREATOR: Parcelable.Creator<CoTeacher> = object : Parcelable.Creator<CoTeacher> {
      override fun createFromParcel(source: Parcel): CoTeacher {
        return CoTeacher(source)
      }

      override fun newArray(size: Int): Array<CoTeacher?> {
        return arrayOfNulls(size)
      }
    }
  }
}

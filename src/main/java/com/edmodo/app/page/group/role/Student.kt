/*
 * Defines the student role at level 2, with a read-only flag that chooses between the read-only
 * and contributor display names. It is parcelled as an int flag followed by the permission long,
 * and the Parcel constructor reads them in that same order.
 */
package com.edmodo.app.page.group.role

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo

class Student : Role {
  val isReadOnly: Boolean

  override val level: Long
    get() = 2

  override val accessRoleName: String
    get() = if (isReadOnly) {
      Edmodo.getStringById(R.string.member_teacher_or_student_read_only)
    } else {
      Edmodo.getStringById(R.string.member_student_contributor)
    }

  override val accessEnterpriseRoleName: String
    get() = if (isReadOnly) {
      Edmodo.getStringById(R.string.member_teacher_or_student_read_only)
    } else {
      Edmodo.getStringById(R.string.member_contributor)
    }

  constructor(isReadOnly: Boolean) {
    this.isReadOnly = isReadOnly
  }

  constructor(source: Parcel) {
    // Only 1 reads as read-only; 0 or any other int gives false.
    isReadOnly = 1 == source.readInt()
    permissionValues = source.readLong()
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The flag must precede the long because the Parcel constructor reads in this order. The long
    // is taken through the Role getter, so an unset -1 is written as the generated permissions.
    dest.writeInt(if (isReadOnly) 1 else 0)
    dest.writeLong(permissionValues)
  }

  companion object {
@JvmField
    val CREATOR: Parcelable.Creator<Student> = object : Parcelable.Creator<Student> {
      override fun createFromParcel(source: Parcel): Student {
        return Student(source)
      }

      override fun newArray(size: Int): Array<Student?> {
        return arrayOfNulls(size)
      }
    }
  }
}

/*
 * Defines the teacher role at level 4, where a read-only flag switches both display names to the
 * shared read-only label. Its Parcel layout is an int flag then the permission long, and the
 * Parcel constructor must read them back in that order.
 */
package com.edmodo.app.page.group.role

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo

class Teacher : Role {
  val isReadOnly: Boolean

  override val level: Long
    get() = 4

  override val accessRoleName: String
    get() = if (isReadOnly) {
      Edmodo.getStringById(R.string.member_teacher_or_student_read_only)
    } else {
      Edmodo.getStringById(R.string.member_teacher)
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
    // Any int other than 1, including 0, restores a writable teacher.
    isReadOnly = 1 == source.readInt()
    permissionValues = source.readLong()
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Writing 1 or 0 pairs with the constructor's comparison against 1; swapping this line with
    // the next would misread both fields.
    dest.writeInt(if (isReadOnly) 1 else 0)
    dest.writeLong(permissionValues)
  }

  companion object {
@JvmField
    val CREATOR: Parcelable.Creator<Teacher> = object : Parcelable.Creator<Teacher> {
      override fun createFromParcel(source: Parcel): Teacher {
        return Teacher(source)
      }

      override fun newArray(size: Int): Array<Teacher?> {
        return arrayOfNulls(size)
      }
    }
  }
}

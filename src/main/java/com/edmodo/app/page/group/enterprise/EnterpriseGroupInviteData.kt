/*
 * Carries a group's invite details between the invite dialogs as a Parcelable. These are the join
 * code and link, the lock and join-anyone flags, and the viewer's admin flag.
 */
package com.edmodo.app.page.group.enterprise

import android.os.Parcel
import android.os.Parcelable

data class EnterpriseGroupInviteData(
  val joinCode: String,
  val joinLink: String,
  val groupId: Long,
  var isLocked: Boolean,
  val isAdmin: Boolean,
  val institutionName: String?,
  val groupLevel: String,
  var canAnyoneJoin: Boolean
) : Parcelable {

  /**
   * Returns 0 because no file descriptors are written.
   */
  override fun describeContents(): Int = 0

  /**
   * Field order here must match the read order in createFromParcel. Each Boolean is written as the
   * Int 1 or 0.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(joinCode);
    dest.writeString(joinLink);
    dest.writeLong(groupId);
    dest.writeInt(if (isLocked) 1 else 0);
    dest.writeInt(if (isAdmin) 1 else 0);
    dest.writeString(institutionName);
    dest.writeString(groupLevel);
    dest.writeInt(if (canAnyoneJoin) 1 else 0);
  }

  companion object CREATOR : Parcelable.Creator<EnterpriseGroupInviteData> {
    /**
     * Reads fields in the same order as they were written. Any nonzero Int reads back as true. The
     * !! on joinCode, joinLink and groupLevel throws if a null string comes back, while
     * institutionName may stay null.
     */
    override fun createFromParcel(parcel: Parcel): EnterpriseGroupInviteData {
      return EnterpriseGroupInviteData(
        joinCode = parcel.readString()!!,
        joinLink = parcel.readString()!!,
        groupId = parcel.readLong(),
        isLocked = parcel.readInt() != 0,
        isAdmin = parcel.readInt() != 0,
        institutionName = parcel.readString(),
        groupLevel = parcel.readString()!!,
        canAnyoneJoin = parcel.readInt() != 0,
      )
    }

    override fun newArray(size: Int): Array<EnterpriseGroupInviteData?> {
      return arrayOfNulls(size)
    }
  }
}

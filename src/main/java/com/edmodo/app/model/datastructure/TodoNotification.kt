/*
 * A planner reminder that implements Parcelable by hand. writeToParcel and createFromParcel must
 * handle the four fields in the same order and with the same types. The dueTime and status fields
 * are vars, so the reminder can be edited in place.
 */
package com.edmodo.app.model.datastructure

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.Date

/**
 * The daily planner reminder: when it is sent and whether it is "enabled"; notificationTypeId is
 * the kind of notification its subscription is switched under.
 */
@JsonDeserialize
data class TodoNotification(
        override val id: Long = 0,
        var dueTime: Date? = null,
        var status: String? = null,
        val notificationTypeId: Long = 0
) : LongIdentifiable, Parcelable {

    override fun describeContents() = 0

    /**
     * The order here (id, dueTime, status, notificationTypeId) must match createFromParcel.
     * Reordering either side breaks every reminder sent between screens.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        // Written as a Serializable so that a null time survives and is read back as null.
        dest.writeSerializable(dueTime)
        dest.writeString(status)
        dest.writeLong(notificationTypeId)
    }

    /**
     * A companion named CREATOR serves as the Parcelable creator that Android looks for on the
     * class.
     */
    companion object CREATOR : Parcelable.Creator<TodoNotification> {
        override fun createFromParcel(source: Parcel) = TodoNotification(
                source.readLong(), source.readSerializable() as Date?, source.readString(), source.readLong())

        override fun newArray(size: Int): Array<TodoNotification?> = arrayOfNulls(size)
    }
}

/*
 * Estimates the current server time from a parsed Date plus the monotonic time elapsed since the
 * object was built. When there is no date, it uses device wall-clock time instead. Both fields
 * survive parceling.
 */
package com.edmodo.app.model.datastructure.quizzes

import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import com.edmodo.network.http.HeaderResult
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.Date

@JsonDeserialize
@HeaderResult(names = ["Date"])
data class CurrentTimeSyncClock(val date: Date?, @JsonIgnore val requestTime: Long = SystemClock.elapsedRealtime()): Parcelable {

    // Return server time if date is provided, otherwise return local time
    val currentTimeMillis: Long
        get() = if (date != null) {
            // Example: date.time 1,000,000, requestTime 500 and elapsedRealtime now 2,500 give
            // 1,002,000.
            date.time + SystemClock.elapsedRealtime() - requestTime
        } else {
            System.currentTimeMillis()
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order, date then requestTime, must match the read order in createFromParcel.
        parcel.writeSerializable(date)
        parcel.writeLong(requestTime)
    }

    companion object CREATOR : Parcelable.Creator<CurrentTimeSyncClock> {

        override fun createFromParcel(source: Parcel): CurrentTimeSyncClock {

            return CurrentTimeSyncClock(
                    date = source.readSerializable() as Date?,
                    requestTime = source.readLong()
            )
        }

        override fun newArray(size: Int): Array<CurrentTimeSyncClock?> {
            return arrayOfNulls(size)
        }
    }
}

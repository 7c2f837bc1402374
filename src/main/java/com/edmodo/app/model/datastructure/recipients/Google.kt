/*
 * Holds an access token, its expiry, a refresh token and an expired flag, all optional. It parcels
 * them in declaration order, and Creator reads them back the same way.
 */
package com.edmodo.app.model.datastructure.recipients

import android.os.Parcel
import android.os.Parcelable

data class Google(
    val access_token: String? = null,
    val expires_at: Int? = null,
    val refresh_token: String? = null,
    val token_expired: Boolean? = null
) : Parcelable
{
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(access_token)
        // Parcel has no null int, so a presence flag comes first: 1 then the value, or 0 alone.
        if (expires_at != null) {
            writeInt(1)
            writeInt(expires_at)
        } else {
            writeInt(0)
        }
        writeString(refresh_token)
        if (token_expired != null) {
            writeInt(1)
            // Encodes the boolean as an int, so false writes 1, 0 and null writes only 0.
            writeInt(if (token_expired) 1 else 0)
        } else {
            writeInt(0)
        }
        Unit
    }

    class Creator : Parcelable.Creator<Google> {
        override fun newArray(size: Int): Array<Google?> = arrayOfNulls(size)
        override fun createFromParcel(parcel: Parcel): Google = parcel.run {
            Google(
                readString(),
                if (readInt() != 0) readInt() else null,
                readString(),
                if (readInt() != 0) readInt() != 0 else null
            )
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}

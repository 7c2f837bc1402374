/*
 * Defines the common shape of a message recipient: a name and an integer kind. Jackson
 * deserializes it through SubTypeDeserializer, and the annotations pair JSON "type" values with
 * User, Group, Community or ChatRoomRecipient, naming Default as the fallback. Default carries a
 * bare JsonDeserialize so Jackson builds it with its standard bean deserializer instead of the one
 * set on the interface. Default parcels its two strings in write order.
 */
package com.edmodo.app.model.datastructure.recipients

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.model.datastructure.jackson.SubTypeDeserializer
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * The base data model to represent a recipient.
 */
@SubTypeDeserializer.SubTypes(
        SubTypeDeserializer.Type(name = ["user"], value = User::class),
        SubTypeDeserializer.Type(name = ["group", "parent_group"], value = Group::class),
        SubTypeDeserializer.Type(name = ["school", "district", "subject_community", "publisher_community"], value = Community::class),
        SubTypeDeserializer.Type(name = ["chat_room"], value = ChatRoomRecipient::class)
)
@SubTypeDeserializer.TypeInfo(property = "type", defaultImpl = BaseRecipient.Default::class)
@JsonDeserialize(using = SubTypeDeserializer::class)
interface BaseRecipient : Parcelable {
    /**
     * The kind codes chain from USER, giving USER 0, GROUP 1, COMMUNITY 2, TOPIC 3,
     * ALL_CONNECTIONS 4 and CHAT_ROOM 5, while UNKNOWN is -1.
     */
    companion object {
        const val UNKNOWN = -1
        const val USER = 0
        const val GROUP = USER + 1
        const val COMMUNITY = GROUP + 1
        const val TOPIC = COMMUNITY + 1
        const val ALL_CONNECTIONS = TOPIC + 1
        const val CHAT_ROOM = ALL_CONNECTIONS + 1
    }

    val recipientType: Int
    val name: String?

    @JsonDeserialize
    data class Default(override val name: String?, val type: String?) : BaseRecipient {
        // An unmatched type always reports UNKNOWN, and JsonIgnore keeps this derived value out of
        // serialization.
        @get:JsonIgnore
        override val recipientType: Int
            get() = UNKNOWN

        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
            writeString(name)
            writeString(type)
            Unit
        }

        class Creator : Parcelable.Creator<Default> {
            override fun newArray(size: Int): Array<Default?> = arrayOfNulls(size)
            override fun createFromParcel(parcel: Parcel): Default = parcel.run {
                Default(readString(), readString())
            }
        }

        companion object {
            /**
             * JvmField exposes the static CREATOR field that Android looks up when unparcelling.
             */
            @JvmField
            val CREATOR = Creator()
        }
    }
}

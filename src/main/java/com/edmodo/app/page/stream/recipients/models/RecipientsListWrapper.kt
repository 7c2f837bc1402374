/*
 * Wraps one row of a recipients list: a row type plus, for some rows, a section header name or a
 * group membership. Each constructor fills one optional field and leaves the others null. The
 * wrapper can cross a Parcel, and the read order in the private constructor must match the write
 * order in writeToParcel.
 */
package com.edmodo.app.page.stream.recipients.models

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.BaseRecipient

/**
 * Wraps a main group so that the RecipientsListAdapter will know what type of item to display.
 */
class RecipientsListWrapper : Parcelable {

    enum class Type {
        STUDENTS_BUTTON, SECTION_HEADER, MAIN_GROUP, SMALL_GROUP
    }

    /**
     * Nullable, so a wrapper may carry no type at all, and it survives parceling as a null
     * serializable.
     */
    val type: Type?
    // Only for HEADER and GROUP Type
    val sectionHeaderName: String?
    val groupMembership: GroupMembership?

    constructor(type: Type?) {
        this.type = type
        sectionHeaderName = null
        groupMembership = null
    }

    constructor(type: Type?, sectionHeaderName: String?) {
        this.type = type
        this.sectionHeaderName = sectionHeaderName
        groupMembership = null
    }

    constructor(type: Type?, groupMembership: GroupMembership?) {
        this.type = type
        sectionHeaderName = null
        this.groupMembership = groupMembership
    }

    /**
     * Reads back in the same order writeToParcel used: type, then header name, then membership.
     * Reordering either side would put values into the wrong fields.
     */
    private constructor(source: Parcel) {
        type = source.readSerializable() as Type?
        sectionHeaderName = source.readString()
        // The membership is unparceled with the class loader of BaseRecipient.
        groupMembership = source.readParcelable(BaseRecipient::class.java.classLoader)
    }

    /**
     * Zero marks that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(type)
        dest.writeString(sectionHeaderName)
        dest.writeParcelable(groupMembership, flags)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<RecipientsListWrapper> =
            object : Parcelable.Creator<RecipientsListWrapper> {
                override fun createFromParcel(source: Parcel): RecipientsListWrapper {
                    return RecipientsListWrapper(source)
                }

                override fun newArray(size: Int): Array<RecipientsListWrapper?> {
                    return arrayOfNulls<RecipientsListWrapper>(size)
                }
            }
    }
}

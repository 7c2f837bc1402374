/*
 * Holds the recipients of a post as thirteen nullable lists, one per kind, and derives a flat list
 * of recipients, a check for community or topic recipients, and a display string from them. The
 * private lists getter fixes one order of kinds. allRecipients, toString and writeToParcel all
 * walk that order, and createFromParcel reads the lists back in the same order. So the constructor
 * parameters, lists and the reads must change together. Null lists and null entries are skipped
 * wherever the lists are flattened.
 */
package com.edmodo.app.model.datastructure.recipients

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * Who a post was sent to, grouped by kind as the server sends them.
 */
@JsonDeserialize
data class RecipientList(
        val users: List<User>? = null,
        val groups: List<Group>? = null,
        val parentGroups: List<Group?>? = null,
        val schools: List<Community?>? = null,
        val publicSchools: List<Community?>? = null,
        val parentSchools: List<Community?>? = null,
        val districts: List<Community?>? = null,
        val publicDistricts: List<Community?>? = null,
        val parentDistricts: List<Community?>? = null,
        val subjectCommunities: List<Community?>? = null,
        val publisherCommunities: List<Community?>? = null,
        val topics: List<Topic?>? = null,
        @JsonProperty("connections")
        val allConnections: List<AllConnections?>? = null
) : Parcelable {

    /**
     * Rebuilt on every read, so it always reflects the current fields. A new kind must be added
     * here, in constructor order, or it is neither shown nor parcelled.
     */
    private val lists: List<List<BaseRecipient?>?>
        get() = listOf(users, groups, parentGroups, schools, publicSchools, parentSchools, districts,
                publicDistricts, parentDistricts, subjectCommunities, publisherCommunities, topics, allConnections)

    /** Whether a subject community, a publisher community or a topic is among the recipients. */
    val isSubjectCommunityPublisherCommunityOrTopicRecipient: Boolean
        /**
         * isNullOrEmpty treats a missing list and an empty list alike, so only a list with at
         * least one entry counts; a list holding only null entries still counts.
         */
        @JsonIgnore get() = !subjectCommunities.isNullOrEmpty() || !publisherCommunities.isNullOrEmpty() || !topics.isNullOrEmpty()

    /**
     * Every recipient, kind by kind in the order of the fields.
     */
    val allRecipients: List<BaseRecipient>
        /**
         * Null lists add nothing and null entries are dropped, so the result can be shorter than
         * the sum of the list sizes.
         */
        @JsonIgnore get() = lists.flatMap { it.orEmpty().filterNotNull() }

    /**
     * The recipients' names, comma separated; parent groups are marked as such, and all
     * connections show once as "my connections".
     */
    override fun toString(): String = lists.flatMap { list -> list.orEmpty().filterNotNull().map { (list === parentGroups) to it } }
            .distinctBy { (isParent, recipient) -> if (recipient is AllConnections) AllConnections::class else isParent to recipient }
            .joinToString(", ") { (isParent, recipient) ->
                when {
                    // Each recipient is paired with whether its list is parentGroups, compared by
                    // identity. distinctBy keeps one AllConnections in all and otherwise drops
                    // repeats of the same (isParent, recipient) pair by data-class equality.
                    // Example: groups [A] and parentGroups [A] give "A, A" plus the parents
                    // suffix, while a repeated group gives one "A".
                    recipient is Group && isParent ->
                        recipient.name + " " + Edmodo.getStringById(R.string.suffix_parents)
                    else -> recipient.name.orEmpty()
                }
            }

    override fun describeContents() = 0

    /**
     * Writes all thirteen lists in lists order, null ones included, which is exactly what
     * createFromParcel expects to read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = lists.forEach { dest.writeList(it) }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RecipientList> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): RecipientList {
                // The class's own loader is handed to readArrayList so it can rebuild the
                // recipient classes stored in the lists.
                val loader = RecipientList::class.java.classLoader
                // Each call reads the next list. The cast is unchecked and does not inspect
                // elements, so the thirteen calls must stay in writeToParcel's order.
                fun <T> read() = source.readArrayList(loader) as List<T>?
                return RecipientList(read(), read(), read(), read(), read(), read(), read(), read(), read(),
                        read(), read(), read(), read())
            }

            override fun newArray(size: Int): Array<RecipientList?> = arrayOfNulls(size)
        }
    }
}

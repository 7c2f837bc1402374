/*
 * Maps the composer's audience ids in both directions. buildOption turns a share type into the
 * options of the sheet. getShareTypeWithId and getCommunityType turn a chosen id back into what
 * the post is sent with. getSeenByLabel and getSeenByIcon render an id, or an existing community
 * mapped to its id by getIdOfCommunity. All of these must agree on the same id values, so a new
 * audience has to be added to every `when`.
 */
package com.edmodo.app.page.stream.composer

import androidx.annotation.DrawableRes
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.widget.bottomsheet.BottomSheetOption

/**
 * The audiences a post to the public, a school or a district can be seen by, as options of the
 * composer's "seen by" sheet. An option's id names the audience: 1001 everyone, 1002 the user's
 * school, 1003 their district, 1004 their connections; 1011-1013 a school's staff, everyone at it,
 * or its parents; 1021-1023 the same for a district.
 */
object RecipientOption {

    /** The options for a post of [type]; [selected] is marked. */
    fun buildOption(type: ShareType?, selected: BottomSheetOption? = null): List<BottomSheetOption> {
        val ids = when (type) {
            // E.g. a user with a school but no district admin role gets 1001, 1002, 1004; 1003
            // also needs "district" in the admin institution text.
            ShareType.ALL, ShareType.PUBLIC -> listOfNotNull(
                1001,
                if (Session.currentUserSchoolId > 0) 1002 else null,
                if (Session.currentUserDistrictId > 0 && Session.currentUserAdminInstitution.orEmpty().contains("district")) 1003 else null,
                1004
            )
            ShareType.SCHOOL -> listOf(1011, 1012, 1013)
            ShareType.DISTRICT -> listOf(1021, 1022, 1023)
            else -> emptyList()
        }
        // A missing label becomes an empty string; an option is marked only when its id equals
        // that of selected, so a null selected marks none.
        return ids.map { BottomSheetOption(it, getSeenByLabel(it).orEmpty(), it == selected?.id, "", getSeenByIcon(it)) }
    }

    /** The community type a post to the audience [id] goes to: 5-7 school, 2-4 district. */
    fun getCommunityType(id: Int): Int = when (id) {
        1012 -> Community.TYPE_PUBLIC_SCHOOL
        1013 -> Community.TYPE_PARENT_SCHOOL
        1003, 1021 -> Community.TYPE_DISTRICT
        1022 -> Community.TYPE_PUBLIC_DISTRICT
        1023 -> Community.TYPE_PARENT_DISTRICT
        else -> Community.TYPE_SCHOOL
    }

    fun getShareTypeWithId(id: Int): ShareType? = when (id) {
        1001 -> ShareType.PUBLIC_ALL_EDMODO
        1002, 1011 -> ShareType.SCHOOL
        1012 -> ShareType.PUBLIC_SCHOOL
        1013 -> ShareType.PARENT_SCHOOL
        1003, 1021 -> ShareType.DISTRICT
        1022 -> ShareType.PUBLIC_DISTRICT
        1023 -> ShareType.PARENT_DISTRICT
        1004 -> ShareType.CONNECTIONS
        else -> null
    }

    fun getSeenByLabel(id: Int?): String? = when (id) {
        1001 -> Edmodo.getStringById(R.string.teachers_on_edmodo)
        // An empty or missing school name falls back to the generic "my school" label.
        1002 -> Session.currentUserSchoolName.takeUnless { it.isNullOrEmpty() } ?: Edmodo.getStringById(R.string.my_school)
        1003 -> Session.currentUserDistrictName.takeUnless { it.isNullOrEmpty() } ?: Edmodo.getStringById(R.string.my_district)
        1004 -> Edmodo.getStringById(R.string.my_connections)
        1011 -> Edmodo.getStringById(R.string.my_school_staff)
        1021 -> Edmodo.getStringById(R.string.my_district_staff)
        1012, 1022 -> Edmodo.getStringById(R.string.staff_students_and_parents)
        1013, 1023 -> Edmodo.getStringById(R.string.parents)
        else -> null
    }

    /** The audience of a post to [community]. */
    fun getSeenByLabel(community: Community): String? = getSeenByLabel(getIdOfCommunity(community))

    @DrawableRes
    fun getSeenByIcon(community: Community): Int = getSeenByIcon(getIdOfCommunity(community))

    @DrawableRes
    private fun getSeenByIcon(id: Int): Int = when (id) {
        1001 -> R.drawable.ic_svg_globe_grey
        1004 -> R.drawable.ic_svg_collection_grey
        1003, 1021, 1022, 1023 -> R.drawable.ic_svg_district_grey
        else -> R.drawable.ic_svg_school_grey
    }

    /**
     * Maps a community to the ids of the school and district sheets (1011-1023), never to the
     * public ones; an unknown type gives 0, whose label is null.
     */
    private fun getIdOfCommunity(community: Community): Int = when (community.type) {
        Community.TYPE_SCHOOL -> 1011
        Community.TYPE_PUBLIC_SCHOOL -> 1012
        Community.TYPE_PARENT_SCHOOL -> 1013
        Community.TYPE_DISTRICT -> 1021
        Community.TYPE_PUBLIC_DISTRICT -> 1022
        Community.TYPE_PARENT_DISTRICT -> 1023
        else -> 0
    }
}

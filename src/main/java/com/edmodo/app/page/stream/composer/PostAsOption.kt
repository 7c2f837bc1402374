/*
 * Builds the two-row "post as" sheet, in which exactly one row is marked.
 */
package com.edmodo.app.page.stream.composer

import com.edmodo.app.model.Session
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.widget.bottomsheet.BottomSheetOption

/**
 * Whom a school or district admin posts as: 1 the school or district, 2 themselves.
 */
object PostAsOption {

    /** The two options for a post of [type]; the one in use ([postAsAdmin]) is marked. */
    fun buildOption(type: ShareType?, postAsAdmin: Boolean): List<BottomSheetOption> {
        // Every type other than DISTRICT, null included, shows the school's name.
        val institutionName = if (type == ShareType.DISTRICT) {
            Session.currentUserDistrictName
        } else {
            Session.currentUserSchoolName
        }
        return listOf(
            BottomSheetOption(1, institutionName.orEmpty(), postAsAdmin),
            BottomSheetOption(2, Session.currentUserFormalName.orEmpty(), !postAsAdmin)
        )
    }
}

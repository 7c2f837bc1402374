/*
 * Carries one audience row of the composer's pop-ups together with its icons. It parcels itself,
 * so it can travel in a Bundle or an Intent. The secondary constructors only fill the defaults of
 * the primary one; each leaves out the description or the id, and the icons, as its parameters
 * show.
 */
package com.edmodo.app.page.stream.composer

import android.os.Parcelable
import androidx.annotation.DrawableRes
import com.edmodo.app.page.stream.recipients.ShareType
import kotlinx.android.parcel.Parcelize

/**
 * A choice of whom a post is shared with, as the composer's pop-up lists offer it.
 *
 * @param id the community type the choice posts to (school or district, for staff, everyone, or
 * parents), 0 for the others
 * @param audienceIcon the icon of the row; [seenByIcon] the small one beside the chosen audience
 */
@Parcelize
data class PopupOption(
    val shareType: ShareType,
    val id: Int = 0,
    val name: String,
    val description: String? = null,
    @DrawableRes val audienceIcon: Int = 0,
    @DrawableRes val seenByIcon: Int = 0
) : Parcelable {

    constructor(shareType: ShareType, name: String, @DrawableRes audienceIcon: Int, @DrawableRes seenByIcon: Int) :
        this(shareType, 0, name, null, audienceIcon, seenByIcon)

    constructor(shareType: ShareType, id: Int, name: String, @DrawableRes audienceIcon: Int, @DrawableRes seenByIcon: Int) :
        this(shareType, id, name, null, audienceIcon, seenByIcon)

    /**
     * A text-only row: id 0 and both icons 0, so it has no icon resource.
     */
    constructor(shareType: ShareType, name: String, description: String?) : this(shareType, 0, name, description)
}

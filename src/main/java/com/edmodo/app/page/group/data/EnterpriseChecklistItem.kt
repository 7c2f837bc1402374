/*
 * Builds the ordered onboarding checklist shown to a teacher for a group, picking entries by role.
 * Every teacher gets the invite entry and admins get the cover-photo entry. The post entry appears
 * for admins or for anyone who is not read-only. Titles and descriptions are resolved from string
 * resources when the list is built.
 */
package com.edmodo.app.page.group.data

import androidx.annotation.DrawableRes
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo

data class EnterpriseChecklistItem(
    val id: Int,
    val title: String,
    val description: String,
    @DrawableRes val icon: Int
) {
    /**
     * Entry ids stay fixed while list positions shift with the role flags; for example, a
     * read-only non-admin gets only ID_INVITE, at position 0.
     */
    companion object {
        const val ID_INVITE = 1
        const val ID_ADD_COVER_PHOTO = 2
        const val ID_CREATE_POST = 3

        fun createForTeacher(isAdmin: Boolean, isReadOnly: Boolean):
                List<EnterpriseChecklistItem> {
            val result = mutableListOf<EnterpriseChecklistItem>()

            result += EnterpriseChecklistItem(
                ID_INVITE,
                Edmodo.getStringById(R.string.invite_more_members),
                Edmodo.getStringById(R.string.invite_more_members_description),
                R.drawable.ic_svg_invite_person_16
            )

            if (isAdmin){
                result += EnterpriseChecklistItem(
                    ID_ADD_COVER_PHOTO,
                    Edmodo.getStringById(R.string.add_cover_photo),
                    Edmodo.getStringById(R.string.add_cover_photo_description),
                    R.drawable.ic_svg_image_16
                )
            }

            // Admin outranks read-only, so isAdmin=true with isReadOnly=true still yields all
            // three entries.
            if (isAdmin || !isReadOnly){
                result += EnterpriseChecklistItem(
                    ID_CREATE_POST,
                    Edmodo.getStringById(R.string.create_post),
                    Edmodo.getStringById(R.string.create_post_description),
                    R.drawable.ic_svg_new_post_16
                )
            }

            return result
        }
    }
}

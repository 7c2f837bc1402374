/*
 * Uses the shared profile sections unchanged: it overrides nothing and only packs the user under
 * the same "user" argument the other section fragments use.
 */
package com.edmodo.app.page.profile.teacher

import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.profile.ProfileSectionsFragment
import com.edmodo.library.core.kotlin.applyArguments

/**
 * The profile sections a parent sees of a teacher: the teacher's badges.
 */
class ParentTeacherProfileSectionsFragment : ProfileSectionsFragment() {

    companion object {
        @JvmStatic
        fun newInstance(user: User?) = ParentTeacherProfileSectionsFragment().applyArguments { putParcelable("user", user) }
    }
}

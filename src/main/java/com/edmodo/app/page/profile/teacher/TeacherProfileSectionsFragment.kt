/*
 * Adds the teacher's connections as the people section to the shared profile sections. The first
 * page is fetched off the main thread and shown with its total. A tap opens either the full
 * connection list or the profile of the person at the other end of the tapped connection.
 */
package com.edmodo.app.page.profile.teacher

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.profile.ProfileActivity
import com.edmodo.app.page.profile.ProfileSectionsFragment
import com.edmodo.app.page.profile.teacher.view.ConnectionSectionAdapter
import com.edmodo.app.util.ActivityUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.withIO

/**
 * A teacher's profile sections: badges and connections.
 */
class TeacherProfileSectionsFragment : ProfileSectionsFragment() {

    override suspend fun loadPeopleSection(user: User) {
        // The arguments are user id then page, the reverse of the classmates call; page 1 only.
        val connections = withIO { OneAPI.service.getConnections(user.id, 1) }
        val adapter = ConnectionSectionAdapter(user.id)
        showPeopleSection(getString(R.string.connections), adapter, connections.total, connections.data.orEmpty()) {
            val intent = if (isMoreCell(adapter, connections.total, it)) {
                // The list screen is given the total, so it knows the count before loading.
                ConnectionListActivity.createIntent(user.id, connections.total)
            } else {
                // A connection links two users; getOtherUser with the profile's own id picks the
                // one who is not this teacher.
                ProfileActivity.createIntent(adapter.getItem(it).getOtherUser(user.id))
            }
            ActivityUtil.startActivity(context, intent)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(user: User?) = TeacherProfileSectionsFragment().applyArguments { putParcelable("user", user) }
    }
}

package com.edmodo.app.page.profile.student

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.profile.ProfileActivity
import com.edmodo.app.page.profile.ProfileSectionsFragment
import com.edmodo.app.page.profile.student.view.ClassmatesSectionAdapter
import com.edmodo.app.util.ActivityUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.withIO

/**
 * A student's profile sections: badges and classmates.
 */
class StudentProfileSectionsFragment : ProfileSectionsFragment() {

    override suspend fun loadPeopleSection(user: User) {
        val classmates = withIO { OneAPI.service.getClassMates(1, user.id) }
        val adapter = ClassmatesSectionAdapter()
        showPeopleSection(getString(R.string.classmates), adapter, classmates.total, classmates.data.orEmpty()) {
            val intent = if (isMoreCell(adapter, classmates.total, it)) {
                ClassmatesListActivity.createIntent(user.id)
            } else {
                ProfileActivity.createIntent(adapter.getItem(it))
            }
            ActivityUtil.startActivity(context, intent)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(user: User?) = StudentProfileSectionsFragment().applyArguments { putParcelable("user", user) }
    }
}

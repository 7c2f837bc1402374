/*
 * Lists people as recipients. The type sent to the search is "student" when the arguments hold
 * ShareType.PEOPLE_STUDENTS, and "user" for any other share type or none. newInstance stores the
 * share type as Serializable, next to the base class's selection and single-select keys.
 */
package com.edmodo.app.page.stream.recipients

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.library.core.kotlin.applyArguments

/**
 * Recipients list of people: everyone the user can post to, or only students
 * ([ShareType.PEOPLE_STUDENTS]).
 */
open class PeopleRecipientsListFragment : BaseRecipientsListFragment() {

    override fun getTitle(): String = getString(R.string.people)

    override fun getNoDataString(): String = getString(R.string.no_user_recipients)

    override fun getRecipientType(): String =
        if (arguments?.getSerializable(KEY_SHARE_TYPE) == ShareType.PEOPLE_STUDENTS) "student" else "user"

    companion object {
        /**
         * This key is private to this class, unlike the selection and single-select keys.
         */
        private const val KEY_SHARE_TYPE = "share_type"

        @JvmStatic
        fun newInstance(shareType: ShareType?, selectedRecipients: List<BaseRecipient>?, isSingleSelect: Boolean) =
            PeopleRecipientsListFragment().applyArguments {
                putSerializable(KEY_SHARE_TYPE, shareType)
                putParcelableArrayList(ARG_SELECTED_RECIPIENTS, selectedRecipients?.let { ArrayList(it) })
                putBoolean(ARG_SINGLE_SELECT, isSingleSelect)
            }
    }
}

/*
 * Lists classes as recipients by giving the base list's search the type "student_group".
 * newInstance stores the starting selection and the single-select flag under the base class's
 * argument keys. A null selection is stored as null, which onCreate then skips.
 */
package com.edmodo.app.page.stream.recipients

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.library.core.kotlin.applyArguments

/**
 * Recipients list of the classes: the classes the user is in.
 */
class ClassRecipientsListFragment : BaseRecipientsListFragment() {

    override fun getTitle(): String = getString(R.string.classes)

    override fun getNoDataString(): String = getString(R.string.no_classes)

    override fun getRecipientType(): String = "student_group"

    companion object {
        @JvmStatic
        fun newInstance(selectedRecipients: List<BaseRecipient>?, isSingleSelect: Boolean) =
            ClassRecipientsListFragment().applyArguments {
                putParcelableArrayList(ARG_SELECTED_RECIPIENTS, selectedRecipients?.let { ArrayList(it) })
                putBoolean(ARG_SINGLE_SELECT, isSingleSelect)
            }
    }
}

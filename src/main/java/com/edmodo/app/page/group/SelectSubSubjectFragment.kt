/*
 * The second step of subject selection: a ListView of one area's subjects, built entirely from the
 * arguments that newInstance writes.
 */
package com.edmodo.app.page.group

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.edmodo.app.model.datastructure.GroupSubject
import com.edmodo.app.page.group.view.SelectSubjectAdapter

/**
 * The subjects of one subject area; picking one hands it with its area to the hosting activity.
 */
class SelectSubSubjectFragment : Fragment() {

    interface SelectSubSubjectFragmentListener {
        fun onSubSubjectSelected(parentSubject: GroupSubject, subSubject: GroupSubject.SubSubject)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Missing arguments fall back to an empty GroupSubject and an empty list instead of
        // failing; requireArguments still throws if there are no arguments at all.
        val parentSubject = requireArguments().getParcelable<GroupSubject>(KEY_PARENT_SUBJECT) ?: GroupSubject()
        val subSubjects = requireArguments().getParcelableArrayList<GroupSubject.SubSubject>(KEY_SUB_SUBJECTS).orEmpty()
        return ListView(inflater.context).apply {
            adapter = SelectSubjectAdapter(subSubjects)
            // Without the flag, rows are drawn with no divider.
            if (!requireArguments().getBoolean(KEY_HAS_DIVIDER)) dividerHeight = 0
            // The position indexes the same list the adapter shows. An activity that does not
            // implement the listener gets nothing.
            setOnItemClickListener { _, _, position, _ ->
                (activity as? SelectSubSubjectFragmentListener)?.onSubSubjectSelected(parentSubject, subSubjects[position])
            }
        }
    }

    companion object {
        private const val KEY_PARENT_SUBJECT = "parent_subject"
        private const val KEY_SUB_SUBJECTS = "sub_subjects"
        private const val KEY_HAS_DIVIDER = "has_divider"

        @JvmStatic
        fun newInstance(parentSubject: GroupSubject, subSubjects: List<GroupSubject.SubSubject>, hasDivider: Boolean) =
            SelectSubSubjectFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_PARENT_SUBJECT, parentSubject)
                    // Copied into an ArrayList because putParcelableArrayList accepts only that
                    // type.
                    putParcelableArrayList(KEY_SUB_SUBJECTS, ArrayList(subSubjects))
                    putBoolean(KEY_HAS_DIVIDER, hasDivider)
                }
            }
    }
}

/*
 * The first step of subject selection: a ListView of subject areas read from the arguments, with a
 * tap handing the area and its subjects to the hosting activity.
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
 * The subject areas a group can be about; picking one hands it with its subjects to the hosting
 * activity.
 */
class SelectSubjectFragment : Fragment() {

    interface SelectSubjectFragmentListener {
        fun onSubjectSelected(parentSubject: GroupSubject, subSubjects: List<GroupSubject.SubSubject>)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A null list stored by newInstance reads back as empty.
        val subjects = requireArguments().getParcelableArrayList<GroupSubject>(KEY_SUBJECTS).orEmpty()
        return ListView(inflater.context).apply {
            adapter = SelectSubjectAdapter(subjects)
            if (!requireArguments().getBoolean(KEY_HAS_DIVIDER)) dividerHeight = 0
            // Null subjects inside an area are dropped before they are handed on, and a null
            // subject list becomes empty.
            setOnItemClickListener { _, _, position, _ ->
                val subject = subjects[position]
                (activity as? SelectSubjectFragmentListener)?.onSubjectSelected(subject, subject.subSubjects.orEmpty().filterNotNull())
            }
        }
    }

    companion object {
        private const val KEY_SUBJECTS = "subjects"
        private const val KEY_HAS_DIVIDER = "has_divider"

        @JvmStatic
        fun newInstance(subjects: List<GroupSubject>?, hasDivider: Boolean) = SelectSubjectFragment().apply {
            arguments = Bundle().apply {
                // A null list is stored as null and shows as an empty list.
                putParcelableArrayList(KEY_SUBJECTS, subjects?.let { ArrayList(it) })
                putBoolean(KEY_HAS_DIVIDER, hasDivider)
            }
        }
    }
}

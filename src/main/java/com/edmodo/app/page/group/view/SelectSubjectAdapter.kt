/*
 * Backs a ListView of subject rows from a private mutable copy of the given list, whose item type
 * is left generic. getView reuses row views, keeping a SubjectViewHolder in each view's tag, and
 * sets the row text only for GroupSubject and GroupSubject.SubSubject items. updateList replaces
 * all items and tells the list to redraw.
 */
package com.edmodo.app.page.group.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.GroupSubject

/**
 * Adapter for populating the subjects in Select Subject Screen
 */
class SelectSubjectAdapter<T>(subjects: List<T>) : BaseAdapter() {

    // Items shown in the list
    private val mSubjects: MutableList<T> = subjects.toMutableList()

    override fun getCount(): Int {
        return mSubjects.size
    }

    override fun getItem(position: Int): T {
        return mSubjects[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: SubjectViewHolder
        val view: View

        // A new row is inflated and its holder is stored in the tag. A recycled row reads its
        // holder back instead of calling findViewById again.
        if (convertView == null) {
            view = LayoutInflater
                    .from(parent.context)
                    .inflate(SubjectViewHolder.LAYOUT_ID, parent, false)
            holder = SubjectViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as SubjectViewHolder
        }

        val item = getItem(position)
        // An item that is neither type is not bound, so a recycled row keeps whatever text it
        // showed before.
        if (item is GroupSubject) {
            holder.setSubject(item)
        } else if (item is GroupSubject.SubSubject) {
            holder.setSubSubject(item)
        }

        return view
    }

    /**
     * The id is just the position, so ids are not stable across updateList calls.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun updateList(updated: List<T>?) {
        mSubjects.clear()
        // A null list is treated as empty, which clears every row.
        mSubjects.addAll(updated.orEmpty())
        notifyDataSetChanged()
    }

    private class SubjectViewHolder(v: View) {
        private val mSubjectAreaTextView: TextView = v.findViewById(R.id.textView)

        fun setSubject(subject: GroupSubject) {
            // A null or empty name writes an empty string, which clears text left over from a
            // recycled row.
            if (!subject.name.isNullOrEmpty()) {
                mSubjectAreaTextView.text = subject.name
            } else {
                mSubjectAreaTextView.text = ""
            }
        }

        fun setSubSubject(subject: GroupSubject.SubSubject) {
            if (!subject.name.isNullOrEmpty()) {
                mSubjectAreaTextView.text = subject.name
            } else {
                mSubjectAreaTextView.text = ""
            }
        }

        companion object {

            val LAYOUT_ID = R.layout.text_arrow_item
        }
    }
}

/*
 * Builds the closed action bar spinner view, which shows a fixed title above the currently
 * selected string. Each row view gets a view holder stored in its tag, and later bind calls reuse
 * that holder. The dropdown rows keep ArrayAdapter's default one-line layout.
 */
package com.edmodo.app.base.activity

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.library.core.kotlin.inflate

class ActionBarSpinnerAdapter(context: Context, private val mTitle: CharSequence?, array: Array<String>) : ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, array) {


    /**
     * A recycled convertView is reused and only re-bound; a new view is inflated only when none is
     * supplied.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            view = newView(parent)
        }
        bindView(position, view)
        return view!!
    }

    private fun newView(parent: ViewGroup): View {
        val view = parent.inflate(R.layout.action_bar_spinner_view)
        view.tag = SpinnerViewHolder(view)
        return view
    }

    /**
     * If the tag is not a SpinnerViewHolder, for example because a foreign view was recycled in,
     * the bind silently does nothing.
     */
    private fun bindView(position: Int, view: View?) {
        val item = getItem(position)
        val holder = view?.tag as? SpinnerViewHolder
        holder?.setItem(mTitle, item)
    }

    private class SpinnerViewHolder(view: View) {
        private val mTitleTextView: TextView = view.findViewById(R.id.titleTextView)
        private val mSubtitleTextView: TextView = view.findViewById(R.id.subtitleTextView)


        /**
         * The title is the same for every position; only the subtitle changes with the selection.
         */
        fun setItem(title: CharSequence?, selectedItemText: CharSequence?) {
            mTitleTextView.text = title
            mSubtitleTextView.text = selectedItemText
        }
    }

    companion object {

        /**
         * Loads the string array by resource id, so the resource must be a string array.
         */
        fun createFromResource(context: Context, title: CharSequence?, textArrayResId: Int): ActionBarSpinnerAdapter {
            return ActionBarSpinnerAdapter(
                context,
                title, Edmodo.getStringArray(textArrayResId)
            )
        }
    }
}

/*
 * Backs a filterable list of edmojis for a RecyclerView menu. The filter reads its own full list
 * from EdmojiUtil and decides from the typed token whether to narrow it, list it all or list
 * nothing. It then copies the result into the adapter's list and redraws. The filter saves each
 * constraint so reFilter can run the same search again, for example after the keep-all flag
 * changes. The listener hears about each tap on an item and about whether each filter pass left
 * anything to show.
 */
package com.edmodo.app.page.chat.view

import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.app.model.datastructure.chat.Edmoji
import com.edmodo.app.util.EdmojiUtil
import com.edmodo.app.util.ViewUtil

import java.util.Locale

class EdmojiAdapter : RecyclerView.Adapter<EdmojiMenuItemViewHolder>(),
        Filterable {
    /**
     * The list the adapter displays. setData clears and refills it in place, so this reference
     * never changes.
     */
    private val mFilteredEdmojiList = EdmojiUtil.getEdmojiList()
    private var mListener: EdmojiAdapterListener? = null

    private val mFilter: Filter by lazy { EdmojiFilter() }
    /**
     * Written on the filter's worker thread on each pass and read by reFilter. A null here filters
     * as an empty constraint.
     */
    private var mLastConstraint: CharSequence? = null
    /**
     * Read only while filtering. Changing it has no effect on the shown list until the next filter
     * pass.
     */
    private var mKeepAllIfNoSuggestions = false

    interface EdmojiAdapterListener {
        fun onEdmojiSelected(edmoji: Edmoji?)

        fun onEdmojiMenuFiltered(edmojisAvailable: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EdmojiMenuItemViewHolder {
        val itemView = ViewUtil.inflateView(EdmojiMenuItemViewHolder.LAYOUT_ID, parent)
        return EdmojiMenuItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: EdmojiMenuItemViewHolder, position: Int) {
        val edmoji = mFilteredEdmojiList.get(position)
        holder.setEdmoji(edmoji)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mListener?.onEdmojiSelected(edmoji)
            }
        })
    }

    override fun getItemCount(): Int {
        return mFilteredEdmojiList.size
    }

    override fun getFilter(): Filter {
        return mFilter
    }

    fun setListener(listener: EdmojiAdapterListener?) {
        mListener = listener
    }

    /**
     * When set, the filter keeps all edmojis listed for constraints that are not an edmoji search.
     */
    fun setKeepAllIfNoSugestions(keepAllIfNoSuggestions: Boolean) {
        this.mKeepAllIfNoSuggestions = keepAllIfNoSuggestions
    }

    /**
     * Repeats the last search, so the shown list follows the current keep-all setting without new
     * input.
     */
    fun reFilter() {
        filter.filter(mLastConstraint)
    }

    /**
     * A null result is treated as empty, which clears the menu instead of keeping stale items.
     */
    private fun setData(edmojiList: List<Edmoji>?) {
        mFilteredEdmojiList.clear()
        mFilteredEdmojiList.addAll(edmojiList ?: emptyList())
        notifyDataSetChanged()
    }

    private inner class EdmojiFilter : Filter() {
        private val mAllEdmojiList = EdmojiUtil.getEdmojiList()

        override fun convertResultToString(resultValue: Any?): CharSequence {
            return (resultValue as? Edmoji)?.edmojiCode ?: ""
        }

        /**
         * Always returns a list, never null values. A constraint that EdmojiUtil sees as a
         * complete code, a non-edmoji token, or an empty or null constraint gives the full list
         * only when keep-all is set, and an empty list otherwise. Only a partial code is narrowed.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            mLastConstraint = constraint
            val filterResults = FilterResults()

            val edmojiSet = mutableListOf<Edmoji>()
            filterResults.values = edmojiSet

            if (constraint != null && constraint.length != 0) {
                // A fully typed code needs no suggestions, so the menu is emptied unless keep-all
                // is set.
                if (EdmojiUtil.matchesEdmojiPattern(constraint)) {
                    if (mKeepAllIfNoSuggestions) {
                        edmojiSet.addAll(mAllEdmojiList)
                    }
                    // Filter edmoji by search string
                } else if (EdmojiUtil.looksLikeStartOfEdmojiCode(constraint)) {

                    for (edmoji in mAllEdmojiList) {
                        // strip the "-" from the start of the search string
                        val edmojiCode = edmoji.edmojiCode?.toLowerCase(Locale.US)
                        // Drops the first character and lowercases the rest. For example "-Smi"
                        // becomes "smi", which keeps every edmoji whose lowercased code contains
                        // "smi".
                        val searchString = constraint.subSequence(1, constraint.length).toString().toLowerCase(Locale.US)
                        if (edmojiCode?.contains(searchString)!!) {
                            edmojiSet.add(edmoji)
                        }
                    }
                    filterResults.count = edmojiSet.size
                } else {
                    // non-edmoji searches:  don't filter
                    if (mKeepAllIfNoSuggestions) {
                        edmojiSet.addAll(mAllEdmojiList)
                    }
                }
            } else {
                // No constraint supplied, display all the edmojis if requested
                if (mKeepAllIfNoSuggestions) {
                    edmojiSet.addAll(mAllEdmojiList)
                }
            }
            // Count is set from the final list on every path, so publishResults can rely on it.
            filterResults.count = edmojiSet.size

            return filterResults
        }

        override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
            // Runs on the UI thread after performFiltering. Any entry that is not an Edmoji is
            // dropped before the list is replaced.
            setData((filterResults?.values as? List<*>)?.filterIsInstance<Edmoji>())
            // Elvis binds tighter than ">", so this reads (count or 0) > 0. It reports true only
            // when at least one edmoji is now listed.
            mListener?.onEdmojiMenuFiltered(filterResults?.count ?: 0 > 0)
        }
    }
}

/*
 * Keeps a list of location names matching a typed keyword and shows them as RecyclerView rows.
 * updateKeyword cancels any running search. For short keywords it clears the list; otherwise it
 * launches a coroutine that fetches results with withIO and replaces the list. Row taps go through
 * one shared click listener, which reads the holder from the view tag and reports its index to the
 * selected-item listener. release cancels a search that is still running.
 */
package com.edmodo.app.page.profile.settings

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.kotlin.inflate
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.coroutines.Job

/**
 *
 * This adapter is an adapter for similar regional locations.
 * Calls the OneAPI service getRegionalLocations method and sets
 * a list in mSimilarLocation.
 *
 */
class ManualLocationAdapter : RecyclerView.Adapter<ManualLocationAdapter.ManulocationHolder>() {

    /**
     * Backs the rows and getItemCount. It is cleared just before each new result set is added, so
     * results from separate searches never mix.
     */
    internal val mSimilarLocation = mutableListOf<String>()

    private var mOnItemSelectedListener: OnItemSelectedListener? = null

    private var mSearchJob: Job? = null

    fun updateKeyword(keyword: String?) {

        // Cancels the previous search, so a response for an older keyword is not applied after a
        // newer search starts.
        if (mSearchJob != null && mSearchJob!!.isActive) {

            mSearchJob?.cancel()
        }

        // Search only when the trimmed keyword has at least 2 characters
        if (keyword == null || keyword.trim().length < 2) {

            // For example, " a " trims to one character, so the list is emptied and no request is
            // made.
            mSimilarLocation.clear()
            notifyDataSetChanged()
            return
        }

        mSearchJob = launchUI {

            try {

                val location = withIO {

                    // The trimmed keyword is sent, so "  par " queries "par".
                    OneAPI.service.getRegionalLocations(keyword.trim())
                }

                mSimilarLocation.clear()
                // A null response or null results leave the list empty, and null entries are
                // dropped.
                location?.results?.let {
                    mSimilarLocation.addAll(it.filterNotNull())
                }

                notifyDataSetChanged()

            } catch (error: NetworkError) {
                // A NetworkError empties the list instead of keeping stale rows. Other exceptions
                // are not caught here.
                mSimilarLocation.clear()
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ManulocationHolder {

        val view = viewGroup.inflate(R.layout.manual_location_item , false)
        // Every holder shares one click listener. The holder stores itself as the view tag so the
        // listener can find the row index.
        return ManulocationHolder(view, mOnClickListener)
    }

    override fun onBindViewHolder(holder: ManulocationHolder, position: Int) {

        holder.setText(mSimilarLocation[position])
        // The index is set again on each bind because holders are recycled across positions.
        holder.index = position
    }

    override fun getItemCount(): Int {

        return mSimilarLocation.size
    }

    fun release() {

        if (mSearchJob != null && mSearchJob!!.isActive) {

            mSearchJob!!.cancel()
            mSearchJob = null
        }
    }

    fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedListener?) {

        mOnItemSelectedListener = onItemSelectedListener
    }

    fun getItemText(i: Int): String? {

        // Returns null for an out-of-range index such as -1 or size. With an empty list the range
        // 0..-1 is empty, so every index gives null.
        return if (i in 0..mSimilarLocation.size - 1) mSimilarLocation[i] else null
    }

    interface OnItemSelectedListener {

        fun onItemSelected(i: Int, view: View)
    }

    private val mOnClickListener = object : View.OnClickListener {

        override fun onClick(v: View) {

            if (mOnItemSelectedListener != null) {

                // The tag is always the holder, set in ManulocationHolder's init block.
                val holder = v.getTag() as ManulocationHolder

                mOnItemSelectedListener?.onItemSelected(holder.index, v)
            }
        }
    }

    class ManulocationHolder(itemView: View, onClickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {

        private val mTextView: TextView = itemView.findViewById<View>(R.id.tvLocation) as TextView

        var index: Int = 0

        init {

            itemView.setOnClickListener(onClickListener)
            itemView.setTag(this)
        }

        fun setText(text: String?) {

            mTextView.text = text
        }
    }
}

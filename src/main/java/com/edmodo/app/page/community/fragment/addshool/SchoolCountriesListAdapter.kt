/*
 * Lists countries as Locale items, each row showing its display country name. Tapping the text
 * forwards that row's Locale to the listener given at construction. Each holder stores the Locale
 * it last bound, so after a row is recycled a tap reports the country it currently shows rather
 * than an earlier one.
 */
package com.edmodo.app.page.community.fragment.addshool

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

import java.util.Locale

class SchoolCountriesListAdapter(private val mListener: SchoolCountriesListAdapterListener) : BaseRecyclerAdapter<Locale>() {

    interface SchoolCountriesListAdapterListener {
        fun onSchoolCountryClick(country: Locale?)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = ViewUtil.inflateView(R.layout.list_item_text_arrow, parent)
        return ViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).setCountry(getItem(position))
    }


    /**
     * An inner class, so click handlers can reach the adapter's mListener.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        private val mCountryNameTextView: TextView
        var mCountry: Locale? = null
            private set

        init {
            mCountryNameTextView = v.findViewById(R.id.textview)
            mCountryNameTextView.setOnClickListener {
                // A row bound to a null item shows no name and ignores taps.
                if (mCountry != null) {
                    mListener.onSchoolCountryClick(mCountry)
                }
            }
        }

        fun setCountry(country: Locale?) {
            mCountry = country
            mCountryNameTextView.text = country?.displayCountry
        }
    }
}

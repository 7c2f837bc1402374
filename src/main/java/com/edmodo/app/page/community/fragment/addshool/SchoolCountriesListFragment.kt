/*
 * Shows a country picker built from the platform's available locales. On create it keeps one
 * locale per distinct localized country name, sorted by that name. When the view is created, it
 * hands that same list to a vertical RecyclerView adapter. A row tap comes back through
 * onSchoolCountryClick and is forwarded to the hosting context, but only if the host implements
 * SchoolCountriesListFragmentListener. onCreate fills the list before onViewCreated passes it to
 * the adapter, so the adapter always receives the finished list.
 */
package com.edmodo.app.page.community.fragment.addshool

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.util.ExceptionLogUtil
import java.util.Collections
import java.util.HashSet
import java.util.Locale

class SchoolCountriesListFragment : BaseFragment(), SchoolCountriesListAdapter.SchoolCountriesListAdapterListener {
    companion object {
        @JvmStatic
        fun newInstance(): SchoolCountriesListFragment {
            return SchoolCountriesListFragment()
        }
    }

    /**
     * Filled by initCountriesList. The same list object is passed to the adapter in onViewCreated.
     */
    private val mCountries = mutableListOf<Locale>()
    private val mAdapter = SchoolCountriesListAdapter(this)
    /**
     * Stays null when the host does not implement the listener, and taps are then dropped.
     */
    private var mCallback: SchoolCountriesListFragmentListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SchoolCountriesListFragmentListener) {
            mCallback = context
        } else {
            // A host of the wrong type is logged rather than thrown, so the fragment still
            // attaches and works without forwarding clicks.
            ExceptionLogUtil.log(ClassCastException("$context must implement the SchoolCountriesListFragmentListener"))
        }
    }

    override fun getLayoutId(): Int = R.layout.list_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
        mAdapter.setList(mCountries)
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.txt_select_country)
    }

    override fun onSchoolCountryClick(locale: Locale?) {
        mCallback?.onCountrySelected(locale)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initCountriesList()
    }

    private fun initCountriesList() {
        // Cleared first, so running this again does not append a second copy of every country.
        mCountries.clear()

        val availableLocales = Locale.getAvailableLocales()
        val displayNames = HashSet<String>()
        for (locale in availableLocales) {
            val country = locale.country
            val displayCountry = locale.displayCountry
            // Locales with no country code, such as language-only ones, or with no display name
            // are skipped. displayNames.add returns false for a name already seen, so only the
            // first locale for each displayed country is kept. For example, two locales whose
            // country shows as the same name produce one row.
            if (!country.isNullOrEmpty() && !displayCountry.isNullOrEmpty() && displayNames.add(displayCountry)) {
                mCountries.add(locale)
            }
        }

        Collections.sort(mCountries, LocaleComparator())
    }

    private class LocaleComparator : Comparator<Locale> {
        override fun compare(l1: Locale, l2: Locale): Int {
            val l1Country = l1.displayCountry
            val l2Country = l2.displayCountry
            // Uses plain String.compareTo on the display names, so the order follows character
            // codes and is case-sensitive rather than locale-aware.
            return l1Country.compareTo(l2Country)
        }
    }

    interface SchoolCountriesListFragmentListener {
        /**
         * The locale is passed through from the adapter as it arrives and may be null.
         */
        fun onCountrySelected(country: Locale?)
    }
}

/*
 * Lists countries under first-letter header rows, lets the user filter them by name or dial code
 * and jump through them with a letter slide bar, and returns the tapped country to the calling
 * activity as a result. Every list given to the adapter passes through addFirstLetterToCountries,
 * and onTouchingLetterChanged relies on those header rows to find scroll targets. Typing filters
 * after a one-second pause, while submitting filters at once. The showCountryCode flag comes from
 * saved state or arguments and decides whether a numeric query searches dial codes.
 */
package com.edmodo.app.page.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.setResult
import com.edmodo.app.model.datastructure.profile.Country
import com.edmodo.app.page.auth.countrycode.CountryCodeAdapter
import com.edmodo.app.page.auth.countrycode.CountryCodeHelper
import com.edmodo.app.page.auth.countrycode.CountryItemViewHolder
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.widget.SlideBar
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_country_code_picker.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class CountryCodePickerFragment : BaseFragment(), SearchView.OnQueryTextListener,
    SlideBar.OnTouchingLetterChangedListener,
    CountryItemViewHolder.OnCountryItemClickListener {

    companion object {
        fun newInstance(showCountryCode: Boolean): CountryCodePickerFragment {
            return CountryCodePickerFragment().apply {
                val bundle = Bundle().apply {
                    putBoolean("show_country_code", showCountryCode)
                }
                arguments = bundle
            }
        }
    }

    private val countryCodeHelper:CountryCodeHelper by lazy { CountryCodeHelper() }
    private val adapter: CountryCodeAdapter by lazy { CountryCodeAdapter(this) }
    /**
     * Matches an optional leading plus followed by digits; matches() needs the whole query to fit,
     * so "+44" and "44" count as numbers but "4a" does not.
     */
    private val numberRegex: Regex by lazy { Regex("\\+?\\d+") }

    private var showCountryCode: Boolean = true
    private var preQuery: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes priority over arguments; if neither has the key, the flag is true.
        showCountryCode = savedInstanceState?.getBoolean(
            "show_country_code",
            true
        ) ?: arguments?.getBoolean("show_country_code", true) ?: true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("show_country_code", showCountryCode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        slideBar.textDialog = tvCenterFirstLetter
        slideBar.setOnTouchingLetterChangedListener(this)
        // The view starts with the full list; search results later replace it and get the same
        // header rows.
        adapter.list = countryCodeHelper.getAllCountries().addFirstLetterToCountries()
        adapter.showCountryCode = showCountryCode
        uiTableView.layoutManager = LinearLayoutManager(context)
        uiTableView.adapter = adapter
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_country_code_picker
    }

    override fun onCountryItemClick(country: Country) {
        DeviceUtil.hideVirtualKeyboard(activity)
        Intent().apply {
            // The caller reads the Country back as a Parcelable under the key country_code.
            putExtra("country_code", country as Parcelable)
            setResult(Activity.RESULT_OK, this)
        }
        finish()
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        DeviceUtil.hideVirtualKeyboard(activity)
        adapter.list = searchCountriesAndRegions(query).addFirstLetterToCountries()
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Each change starts its own coroutine that records the text, waits one second and
        // searches only if no later change has overwritten preQuery, so fast typing runs one
        // search for the last text; earlier coroutines are not cancelled but find preQuery
        // changed.
        launchUI {
            preQuery = newText
            delay(1000)
            if (isActive && preQuery == newText) {
                adapter.list =
                    searchCountriesAndRegions(preQuery).addFirstLetterToCountries()
            }
        }
        return true
    }

    private fun searchCountriesAndRegions(content: String?): List<Country> {
        LogUtil.d { "searchCountriesAndRegions: $content" }

        // A null query becomes empty, which fails the number regex and is contained in every name,
        // so clearing the search shows every country that has a name.
        val str = (content ?: "").toLowerCase(Locale.ENGLISH)
        // Filtering uses substring tests, so "1" matches every dial code containing a 1, such as
        // "+1" or "+91"; when dial codes are hidden, digits are searched against names instead.
        return if (str.matches(numberRegex) && showCountryCode) {
            countryCodeHelper.getAllCountries().filter { country ->
                country.dialCodeWithPlus?.contains(str) ?: false
            }
        } else {
            countryCodeHelper.getAllCountries().filter { country ->
                country.name?.toLowerCase(Locale.ENGLISH)?.contains(str) ?: false
            }
        }
    }

    override fun onTouchingLetterChanged(letter: String) {
        // The position to scroll to
        var position = -1
        // Get the corresponding position of the current selected letter in the list of countries
        val listIterator = adapter.list.listIterator(adapter.list.size)
        while (listIterator.hasPrevious()) {
            val country = listIterator.previous()
            // A first-letter header row, whose name is the letter
            if (country.type == Country.TYPE_FIRST_LETTER && (country.name ?: "").compareTo(letter) <= 0) {
                // After previous(), nextIndex() is the index of the element just returned.
                position = listIterator.nextIndex()
                break
            }
        }

        // If there is a corresponding position in the country list, jump to the current position
        if (position != -1) {
            uiTableView.scrollPositionToTop(position)
        }
    }

    /**
     * Builds a new list with a Country(letter) header inserted wherever the first letter differs
     * from the previous country's, so a letter that appears again after other letters gets a
     * second header. Countries whose first letter is null get no header and keep the current
     * group.
     */
    private fun List<Country>.addFirstLetterToCountries(): List<Country> {
        val list = mutableListOf<Country>()
        var preFirstLetter: String? = null
        forEach { country ->
            val firstLetter = country.getFirstLetter()
            if (firstLetter != null && firstLetter != preFirstLetter) {
                preFirstLetter = firstLetter
                list.add(Country(firstLetter))
            }

            list.add(country)
        }
        return list
    }
}

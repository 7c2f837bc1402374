/*
 * Hosts CountryCodePickerFragment under a back-enabled toolbar with a collapsible search field and
 * passes each query event on to the fragment. createIntent stores the show_country_code flag, and
 * createMainContentFragment reads it back with true as the default. The search callbacks reach the
 * main fragment only when it implements SearchView.OnQueryTextListener. Otherwise they return
 * false, so the SearchView uses its default handling.
 */
package com.edmodo.app.page.auth

import android.content.Intent
import android.os.Bundle
import android.view.Menu

import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.util.SearchViewMenuItem
import com.edmodo.network.http.Guest

import kotlin.jvm.JvmStatic

@Guest
class CountryCodePickerActivity : BaseSingleFragmentActivity(), SearchView.OnQueryTextListener {

    companion object {
        @JvmStatic
        fun createIntent(showCountryCode: Boolean): Intent {
            return Intent(Edmodo.instance, CountryCodePickerActivity::class.java).apply {
                putExtra("show_country_code", showCountryCode)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBackButton()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Reveals a hidden searchView; when searchView is null, both safe calls do nothing.
        if (searchView?.isVisible == false) {
            searchView?.isVisible = true
        }

        SearchViewMenuItem(
            this, searchView, componentName,
            SearchViewMenuItem.SearchViewMode.SEARCH_VIEW_MODE_COLLAPSED
        ).apply {
            setHint(R.string.search_countries_and_regions)
            setOnQueryTextListener(this@CountryCodePickerActivity)
        }
        // Returning true makes the options menu appear.
        return true
    }

    override fun createMainContentFragment(): Fragment {
        // The null-safe chain yields true both when the extra is absent and when intent is null.
        val showCountryCode = intent?.getBooleanExtra("show_country_code", true) ?: true
        return CountryCodePickerFragment.newInstance(showCountryCode)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        return (mainContentFragment as? SearchView.OnQueryTextListener)?.onQueryTextSubmit(query)
            ?: false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        return (mainContentFragment as? SearchView.OnQueryTextListener)?.onQueryTextChange(newText)
            ?: false
    }


}

/*
 * Inflates the search box layout once per provider and returns that same view as its action view,
 * exposing its search field and cancel text so the activity can wire them.
 */
package com.edmodo.app.page.search.data

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.ActionProvider
import com.edmodo.androidlibrary.R

/**
 * Search Provider.
 */
class SearchProvider(context: Context) : ActionProvider(context) {

    private val mContentView = LayoutInflater.from(context).inflate(R.layout.menu_search_box, null)

    val searchView: SearchView = mContentView.findViewById(R.id.svSearch)
    val cancelTextView: TextView = mContentView.findViewById(R.id.tvCancel)

    override fun onCreateActionView(): View {
        return mContentView
    }
}

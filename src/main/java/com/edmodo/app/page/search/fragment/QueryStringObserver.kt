/*
 * Receives the new query string, possibly null, whenever it changes.
 */
package com.edmodo.app.page.search.fragment

interface QueryStringObserver {
    fun onQueryStringChanged(queryString: String?)
}

/*
 * Observer registry around the current search query string, which may be null.
 */
package com.edmodo.app.page.search.fragment

interface QueryStringHolder {
    fun registerQueryStringObserver(observer: QueryStringObserver)

    fun unregisterQueryStringObserver(observer: QueryStringObserver)

    fun getQueryString(): String?
}

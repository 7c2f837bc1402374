/*
 * Adapter contract taking one of the style constants and a total result count.
 */
package com.edmodo.app.page.search.fragment

interface ISearchAdapter {
    fun setStyle(style: Int)

    fun setTotalCount(count: Int)

    companion object {
        const val STYLE_TOP = 1
        const val STYLE_COUNT = 2
    }
}

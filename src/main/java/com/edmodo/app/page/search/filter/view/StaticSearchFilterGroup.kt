/*
 * Buckets search filters into named groups for the grouped adapter. Because the constructor is
 * private, groups come only from groupByGroupName, so each one has at least one filter.
 */
package com.edmodo.app.page.search.filter.view

import com.edmodo.app.page.search.data.SearchFilter

class StaticSearchFilterGroup private constructor(
    var name: String,
    var filters: MutableList<SearchFilter>
) {

    companion object {
        fun groupByGroupName(filters: List<SearchFilter?>?): List<StaticSearchFilterGroup> {
            // LinkedHashMap keeps groups in order of first appearance and filters in input order;
            // for example a(g1), b(g2), c(g1) gives g1:[a, c], g2:[b]. Null entries and a null
            // list produce no groups.
            val filterMap: MutableMap<String, MutableList<SearchFilter>> = LinkedHashMap<String, MutableList<SearchFilter>>()
            for (filter in filters.orEmpty().filterNotNull()) {
                var nestedFilter: MutableList<SearchFilter>? = filterMap[filter.groupName]
                if (nestedFilter == null) {
                    nestedFilter = ArrayList()
                    filterMap[filter.groupName] = nestedFilter
                }
                nestedFilter.add(filter)
            }

            val groupList: MutableList<StaticSearchFilterGroup> = ArrayList(filterMap.size)
            for ((key, value) in filterMap.entries) {
                groupList.add(StaticSearchFilterGroup(key, value))
            }
            return groupList
        }
    }
}

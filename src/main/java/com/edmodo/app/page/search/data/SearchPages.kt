/*
 * Lists the search result tabs and maps a tab, or a result-type string from SearchFilter, to the
 * model class of its results.
 */
package com.edmodo.app.page.search.data

import com.edmodo.app.model.datastructure.search.GroupV2SearchResult
import com.edmodo.app.model.datastructure.search.PageResult
import com.edmodo.app.model.datastructure.search.ResourceResult
import com.edmodo.app.model.datastructure.search.UserSearchResult
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.search.data.SearchFilter.Companion.RESULT_TYPES_GROUP_V2
import com.edmodo.app.page.search.data.SearchFilter.Companion.RESULT_TYPES_PAGE
import com.edmodo.app.page.search.data.SearchFilter.Companion.RESULT_TYPES_PEOPLE
import com.edmodo.app.page.search.data.SearchFilter.Companion.RESULT_TYPES_POST
import com.edmodo.app.page.search.data.SearchFilter.Companion.RESULT_TYPES_PRIVATE_DISCOVER
import com.edmodo.app.page.search.data.SearchFilter.Companion.RESULT_TYPES_RESOURCES

/**
 * value matches each constant's ordinal, from 0 for the all-results tab through 5.
 */
enum class SearchPages(var value: Int) {
    PAGE_ALL_RESULT(0),
    PAGE_RESOURCES(1),
    PAGE_POST(2),
    PAGE_PEOPLE(3),
    PAGE_PAGE(4),
    PAGE_GROUP_V2(5);

    companion object {
        /**
         * getPagesExcept keeps the order given here.
         */
        val allPages = listOf(
                PAGE_ALL_RESULT,
                PAGE_RESOURCES,
                PAGE_POST,
                PAGE_PEOPLE,
                PAGE_PAGE,
                PAGE_GROUP_V2
        )

        /**
         * Returns the tabs other than page and the all-results tab; for PAGE_POST that is
         * resources, people, page and group. Passing PAGE_ALL_RESULT gives the five specific tabs.
         */
        fun getPagesExcept(page: SearchPages): List<SearchPages> {
            val pages = allPages.toMutableList()
            pages.remove(page)
            pages.remove(PAGE_ALL_RESULT)
            return pages
        }

        /**
         * Null input and PAGE_ALL_RESULT both give null, since the all-results tab has no single
         * class.
         */
        fun getResultClass(searchPage: SearchPages?): Class<*>? {
            return searchPage?.let {
                when (searchPage) {
                    PAGE_PAGE -> PageResult::class.java
                    PAGE_RESOURCES -> ResourceResult::class.java
                    PAGE_POST -> Message::class.java
                    PAGE_PEOPLE -> UserSearchResult::class.java
                    PAGE_GROUP_V2 -> GroupV2SearchResult::class.java
                    else -> null
                }
            }
        }

        /**
         * Discover and private discover both map to ResourceResult, and "user" maps to
         * UserSearchResult; other strings such as teacher, student or message give null.
         */
        fun getResultClass(type: String?): Class<*>? {
            return type?.let {
                when (type) {
                    RESULT_TYPES_POST -> Message::class.java
                    RESULT_TYPES_PEOPLE -> UserSearchResult::class.java
                    RESULT_TYPES_RESOURCES, RESULT_TYPES_PRIVATE_DISCOVER ->
                        ResourceResult::class.java
                    RESULT_TYPES_GROUP_V2 -> GroupV2SearchResult::class.java
                    RESULT_TYPES_PAGE -> PageResult::class.java
                    else -> null
                }
            }

        }
    }
}

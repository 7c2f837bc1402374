package com.edmodo.app.page.library.fragment

import com.edmodo.app.page.library.data.LibrarySort

class HandleLibrarySortResult(private val nextSort: LibrarySort,
                              private val source: List<Any>) {

    /**
     * Returns whatever sortLibrary produces for the given source list.
     */
    suspend operator fun invoke() = nextSort.sortLibrary(source)

}

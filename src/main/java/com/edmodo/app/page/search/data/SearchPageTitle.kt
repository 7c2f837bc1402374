package com.edmodo.app.page.search.data

import androidx.annotation.StringRes

/**
 * A search page offered as a link ("view all", "other results"), with the title it is shown under.
 */
data class SearchPageTitle(val page: SearchPages, @StringRes val title: Int)

package com.edmodo.app.track

import android.content.Context
import com.edmodo.app.page.group.GroupDetailActivity
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.page.search.SearchableActivity
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.edmodo.app.page.stream.hashtag.HashtagStreamActivity

/**
 * The tracking name of the page that [context] shows, for events that say where they were sent
 * from; null for other pages.
 */
fun getPageName(context: Context?): String? = when (context) {
    is NavigationTabActivity -> VALUE.HOME_PAGE
    is GroupDetailActivity -> VALUE.GROUP_PAGE
    is HashtagStreamActivity -> VALUE.HASHTAG_PAGE
    is MessageDetailActivity -> VALUE.SINGLE_POST_PAGE
    is SearchableActivity -> VALUE.SEARCH_PAGE
    else -> null
}

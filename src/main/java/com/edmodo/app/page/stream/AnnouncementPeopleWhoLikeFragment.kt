/*
 * Pages through the reactions to one announcement through BasePagedFragment, which calls
 * getPageResult for each page and hands the rows to onDataAvailable. The announcement id comes
 * from the arguments in onCreate, before any page is asked for. After each page the activity title
 * is set to the total, in singular or plural form.
 */
package com.edmodo.app.page.stream

import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.DividerItemDecoration
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.model.datastructure.stream.Reaction
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.applyArguments

/**
 * The people who liked an announcement, page by page; the title counts them.
 */
class AnnouncementPeopleWhoLikeFragment : BasePagedFragment<Parcelable, Reaction, PeopleWhoLikeAdapter>() {

    /**
     * Stays 0 when the fragment was built without the argument, and then page requests ask for
     * announcement 0.
     */
    private var announcementId = 0L

    override fun getLayoutId(): Int = R.layout.people_who_like_fragment

    override fun getNoDataString(): String = getString(R.string.no_likes_yet)

    override fun createAdapter(): PeopleWhoLikeAdapter = PeopleWhoLikeAdapter()

    override val itemDecoration: EdmodoDividerItemDecoration
        get() = EdmodoDividerItemDecoration(context, DividerItemDecoration.VERTICAL)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate, so the id is set before the base class asks for the first page.
        announcementId = arguments?.getLong(KEY_ANNOUNCEMENT_ID) ?: 0L
    }

    override suspend fun getPageResult(page: Int): PageResult<Reaction>? =
        OneAPI.getService().getAnnouncementReactionsPage(announcementId, page)

    override suspend fun onDataAvailable(data: List<Reaction>, preData: List<Reaction>, isCache: Boolean, page: Int) {
        super.onDataAvailable(data, preData, isCache, page)
        if (isAdded) {
            // Checked with isAdded because a detached fragment has no resources to read the plural
            // from. E.g. totalCount 1 picks the singular form and 12 the plural, each with the
            // number filled in.
            activity?.title = resources.getQuantityString(R.plurals.x_likes, totalCount, totalCount)
        }
    }

    companion object {
        private const val KEY_ANNOUNCEMENT_ID = "announcement_id"

        @JvmStatic
        fun newInstance(announcementId: Long) = AnnouncementPeopleWhoLikeFragment().applyArguments {
            putLong(KEY_ANNOUNCEMENT_ID, announcementId)
        }
    }
}

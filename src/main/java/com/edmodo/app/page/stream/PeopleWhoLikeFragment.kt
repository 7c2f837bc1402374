/*
 * Pages through the reactions on one message and lists each reacting user with dividers. It also
 * retitles the host activity with the total like count. The Message arrives through arguments set
 * by newInstance and is read in onCreate; getPageResult then asks OneAPI for each page by that
 * message's id. Each delivered page passes through the base class first and then updates the
 * title.
 */
package com.edmodo.app.page.stream

import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.DividerItemDecoration
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Reaction
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.applyArguments

class PeopleWhoLikeFragment : BasePagedFragment<Parcelable, Reaction, PeopleWhoLikeAdapter>() {

    companion object {
        @JvmStatic
        fun newInstance(message: Message?) = PeopleWhoLikeFragment().applyArguments {
            putParcelable("message", message)
        }
    }

    private var mMessage: Message? = null

    override fun getLayoutId(): Int = R.layout.people_who_like_fragment

    override fun getNoDataString(): String = getString(R.string.no_likes_yet)

    override fun createAdapter(): PeopleWhoLikeAdapter = PeopleWhoLikeAdapter()

    override val itemDecoration: EdmodoDividerItemDecoration
        get() = EdmodoDividerItemDecoration(context, DividerItemDecoration.VERTICAL)

    override suspend fun getPageResult(page: Int) =
            OneAPI.getService().getReactionsPageByMessageId(
                    messageId = (mMessage?.id ?: 0L),
                    pageNo = page
            )

    override suspend fun onDataAvailable(
        data: List<Reaction>,
        preData: List<Reaction>,
        isCache: Boolean,
        page: Int
    ) {
        super.onDataAvailable(data, preData, isCache, page)
        setLikeCountTitle()
    }

    private fun setLikeCountTitle() {
        // Skips the update when the fragment is not attached, since resources and the host
        // activity are only reachable while it is added.
        if (isAdded) {
            val count: Int = totalCount
            // count is passed twice, once to choose the plural form and once as the format
            // argument; for example, 1 selects the "one" form and 3 the "other" form.
            activity?.title = resources.getQuantityString(R.plurals.x_likes, count, count)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mMessage = arguments?.getParcelable("message")
    }
}

/*
 * Shows a paged list of one user's classmates, loading each page from OneAPI.service.getClassMates
 * with that user's id. The id comes from the arguments that newInstance sets under "user_id" and
 * is read in onCreate. Paging is handled by BasePagedFragment, and this class supplies the title,
 * layout, adapter, divider, page loader and empty-list text. Each loaded page also has the
 * signed-in user removed in modifyData before it reaches the base implementation.
 */
package com.edmodo.app.page.profile.student

import android.os.Bundle
import android.os.Parcelable

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.profile.student.view.ClassmatesListAdapter
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.applyArguments

class ClassmatesListFragment : BasePagedFragment<Parcelable, User, ClassmatesListAdapter>() {

    private var mUserId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // Missing arguments, or a bundle without the key, both leave the id at 0.
        mUserId = arguments?.getLong("user_id") ?: 0
    }

    override fun getTitle(): String = getString(R.string.classmates)

    override fun getLayoutId(): Int = R.layout.list_fragment_with_viewstates

    override fun createAdapter(): ClassmatesListAdapter = ClassmatesListAdapter()

    override val itemDecoration: RecyclerView.ItemDecoration
        get() = EdmodoDividerItemDecoration(context, RecyclerView.VERTICAL)

    /**
     * The page number from the base class goes to the API unchanged, together with the stored user
     * id.
     */
    override suspend fun getPageResult(page: Int): PageResult<User>? = OneAPI.service.getClassMates(page, mUserId)

    override suspend fun modifyData(
        data: List<User>,
        preData: List<User>,
        showingData: List<User>,
        isCache: Boolean,
        page: Int
    ): List<User> {
        // filter current user from the result to avoid displaying him/herself in classmates.
        val currentUserId = Session.getCurrentUserId()

        // For example, a page with user ids 5, 7 and 9 and signed-in user 7 becomes 5 and 9; a
        // page holding only the signed-in user becomes empty.
        val filteredDataList = data.filter { it.id != currentUserId }

        // Only the new page is filtered; preData and showingData are passed on as received.
        return super.modifyData(filteredDataList, preData, showingData, isCache, page)
    }

    override fun getNoDataString(): String = getString(R.string.no_classmates)

    companion object {

        @JvmStatic
        fun newInstance(userId: Long): ClassmatesListFragment {
            return ClassmatesListFragment().applyArguments {
                // This key must match the "user_id" that onCreate reads.
                putLong("user_id", userId)
            }
        }
    }
}

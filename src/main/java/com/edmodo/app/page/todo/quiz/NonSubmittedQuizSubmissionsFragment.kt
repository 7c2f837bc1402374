/*
 * Lists the users who have not yet submitted a quiz, loading more pages as the list scrolls. The
 * arguments choose the source of users. With a group, members are fetched from the server a page
 * at a time and the group owner is dropped. Otherwise, a given user list is sliced locally into
 * pages of PAGE_SIZE. Either path then requests those users' quiz submissions and hands both lists
 * to addUsersToAdapter, which drops users with a submitted status, lowers the running total and
 * appends the rest. mCurrentPage and mTotalNonSubmittedCount are shared by all loaders and by the
 * scroll listener, which compares the adapter size with that total to decide whether more pages
 * exist.
 */
package com.edmodo.app.page.todo.quiz

import android.os.Bundle
import android.util.LongSparseArray
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.quizzes.QuizSubmission
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.EndlessScrollListener
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.util.cache.CacheHelper
import kotlinx.android.synthetic.main.list_fragment_with_viewstates.view.recyclerView

class NonSubmittedQuizSubmissionsFragment : BaseFragment(), BaseRecyclerAdapter.BaseRecyclerAdapterListener {

    private var mQuiz: Quiz? = null

    private var mGroup: Group? = null

    /**
     * Used only when no group was passed; getUsersForCurrentPage pages over it locally.
     */
    private var mUsers: List<User>? = null

    private val mAdapter = NonSubmittedQuizSubmissionsAdapter(this)

    /**
     * One-based page being loaded; the scroll listener sets it before each load and refreshData
     * resets it to 1.
     */
    private var mCurrentPage = 1

    /**
     * Expected number of rows, seeded on the first page and lowered whenever an owner or a
     * submitted user is dropped; isLastPage compares the adapter size against it.
     */
    private var mTotalNonSubmittedCount = 0

    private var mScrollListener: PagedScrollListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads the same keys that newInstance writes; a non-null group selects group mode in
        // refreshData and in the scroll listener.
        val args = arguments
        if (args != null) {
            mQuiz = CacheHelper.getParcelCache<Quiz>(args, "quiz")
            mGroup = CacheHelper.getParcelCache<Group>(args, "group")
            mUsers = CacheHelper.getParcelListCache<User>(args, "users")
        }
    }

    private fun isLastPage(): Boolean {
        // Once the adapter holds as many rows as the expected total, the footer is hidden and no
        // further page is requested.
        return mAdapter.listSize >= mTotalNonSubmittedCount
    }

    override fun getLayoutId(): Int {
        return R.layout.list_fragment_with_viewstates
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().recyclerView?.layoutManager = LinearLayoutManager(context)
        requireView().recyclerView?.addItemDecoration(EdmodoDividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        requireView().recyclerView?.adapter = mAdapter
        val listener = PagedScrollListener(ENDLESS_SCROLL_VISIBLE_THRESHOLD)
        // The listener is stored before refreshData runs so that the first refresh can reset it.
        mScrollListener = listener
        requireView().recyclerView?.addOnScrollListener(listener)
        refreshData()
    }

    override fun getNoDataString(): String {
        return getString(R.string.everyone_has_submitted_their_quizzes)
    }

    override fun onErrorHeaderRetryClicked() {
        refreshData()
    }

    override fun onErrorFooterRetryClicked() {
        // Retries the failed page by running the listener's load again with the same page number.
        mScrollListener?.onLoadingMoreData(mCurrentPage)
    }

    override fun refreshData() {
        // Clears rows and restarts paging from page 1 in whichever mode the arguments chose.
        mAdapter.clear()
        mScrollListener?.reset()
        mCurrentPage = 1
        if (mGroup != null) {
            getGroupMemberships()
        } else {
            getUserSubmissions()
        }
    }

    private fun getGroupMemberships() {
        if (mCurrentPage == 1) {
            showLoadingView()
        }
        launchUI {
            try {
                val let = withIO {
                    // The page number drives this request, so each scroll page brings a new batch
                    // of members.
                    OneAPI.getService().getGroupMemberships(mCurrentPage, null, null, mGroup?.id, null, "read_write_member,read_only_member", null, null, null, "name")
                }

                // Only the first page's total seeds the count, so later pages do not overwrite
                // decrements already applied.
                if (mCurrentPage == 1) {
                    mTotalNonSubmittedCount = let?.total ?: 0
                }
                // Filter out the group owner (i.e. teacher).
                // Group owners should not show up in this list of non-submitted students.
                val mapNotNull = let?.data?.mapNotNull { it?.user }
                val filter = mapNotNull?.filter { mGroup?.isOwner(it.id) != true }
                // Each owner removed from this page lowers the expected total by one; without it
                // the adapter could never reach the total and loading would not stop.
                if (let != null && filter != null && filter.size < let.data.size) {
                    mTotalNonSubmittedCount -= (let.data.size - filter.size)
                }
                // An empty page still goes through addUsersToAdapter so that the view state,
                // refresh indicator and footer are updated.
                if (filter.isNullOrEmpty()) {
                    addUsersToAdapter(null, null)
                } else {
                    getGroupSubmissions(filter)
                }
            } catch (e: NetworkError) {
                showErrorView(e)
                setRefreshing(false)
                NetworkErrorHandler.showToast(e)
                LogUtil.e { "Error retrieving group memberships." }
            }
        }
    }

    private fun getGroupSubmissions(users: List<User>) {
        // Falls back to id 0 when no quiz was passed.
        val quizId = mQuiz?.id ?: 0L
        launchUI {
            try {
                val let = withIO {
                    // Page 1 with a page size equal to the user count asks for all submissions of
                    // these users in one request; their ids are sent comma-separated.
                    OneAPI.getService().getQuizSubmissionsByUser(1, quizId, users.map { it.id }.joinToString(","), users.size)
                }
                addUsersToAdapter(let?.data, users)
            } catch (e: NetworkError) {
                showErrorView(e)
                setRefreshing(false)
                NetworkErrorHandler.showToast(e)
                LogUtil.e(e) { "Error retrieving quiz submissions." }
            }
        }
    }

    private fun getUserSubmissions() {
        if (mCurrentPage == 1) {
            // In list mode the total starts as the full size of the passed list and shrinks as
            // submitted users are found.
            mTotalNonSubmittedCount = mUsers?.size ?: 0
            showLoadingView()
        }
        val usersForCurrentPage = getUsersForCurrentPage()
        // Past the end of the list this page has no users, so the view state is finalized without
        // a request.
        if (usersForCurrentPage == null) {
            addUsersToAdapter(null, null)
            return
        }
        val quizId = mQuiz?.id ?: 0L
        launchUI {
            try {
                val let = withIO {
                    OneAPI.getService().getQuizSubmissionsByUser(1, quizId, usersForCurrentPage.map { it.id }.joinToString(","), usersForCurrentPage.size)
                }
                addUsersToAdapter(quizSubmissions = let?.data, users = usersForCurrentPage)
            } catch (e: NetworkError) {
                showErrorView(e)
                setRefreshing(false)
                NetworkErrorHandler.showToast(e)
            }
        }
    }

    private fun getUsersForCurrentPage(): List<User>? {
        // Example with 45 users (lastIndex 44): page 1 gives start 0 and end 20, so indices 0 to
        // 19. Page 3 gives start 40; 60 exceeds 44, so the end is 45 and indices 40 to 44 are
        // used. Page 4 gives start 60, which is beyond 44, so the method returns null. An empty
        // list has lastIndex -1, so page 1 already returns null.
        val startPosition: Int = (mCurrentPage - 1) * PAGE_SIZE
        val lastIndex = (mUsers?.lastIndex ?: 0)
        if (startPosition <= lastIndex) {
            val usersForCurrentPage = mutableListOf<User>()
            val endPosition = if (startPosition + PAGE_SIZE <= lastIndex) startPosition + PAGE_SIZE else lastIndex + 1
            for (i in startPosition until endPosition) {
                mUsers?.getOrNull(i)?.let { usersForCurrentPage.add(it) }
            }
            return usersForCurrentPage
        }
        return null
    }

    /**
     * Merges one page of users with their submissions, appends the users still counted as not
     * submitted, then sets the view state and footer from the updated totals.
     */
    private fun addUsersToAdapter(quizSubmissions: List<QuizSubmission>?, users: List<User>?) {
        val wrapperData = mutableListOf<QuizSubmissionWrapperData>()
        val usersToLookUp = LongSparseArray<User>()
        val quizSubmissionsToLookUp = LongSparseArray<QuizSubmission>()
        // Put users into dictionary for constant look up time.
        users?.forEach {
            // A null user or id is keyed under 0.
            usersToLookUp.put(it?.id ?: 0L, it)
        }
        // Put quiz submissions into dictionary for constant look up time.
        // Also find which users have submitted their quizzes and remove them from the lookup.
        quizSubmissions?.forEach {
            val creator = it?.creator
            if (creator != null) {
                quizSubmissionsToLookUp.put(creator.id, it)
                // Find which users have actually submitted their quizzes and don't display them.
                // We will only be displaying non-submitted quizzes in this fragment.
                if (it.status > 1 && usersToLookUp.get(creator.id) != null) {
                    usersToLookUp.remove(creator.id)
                    mTotalNonSubmittedCount -= 1
                }
            }
        }
        // LongSparseArray keeps its keys sorted, so rows within a page are added in ascending user
        // id order rather than server order. Each row carries that user's submission if one
        // exists.
        for (i in 0 until usersToLookUp.size()) {
            val userId = usersToLookUp.keyAt(i)
            val user = usersToLookUp.get(userId, null)
            val quizSubmission = quizSubmissionsToLookUp.get(userId, null)
            if (user != null) {
                wrapperData.add(QuizSubmissionWrapperData(2004, user, quizSubmission))
            }
        }
        if (wrapperData.isNotEmpty()) {
            mAdapter.add(wrapperData)
        }
        if (mAdapter.listSize > 0) {
            showNormalView()
        } else {
            showNoDataView()
        }
        setRefreshing(false)
        // The footer keeps showing loading until the expected total is reached.
        if (isLastPage()) {
            mAdapter.setFooterStatus(BaseRecyclerAdapter.STATUS_HIDDEN)
        } else {
            mAdapter.setFooterStatus(BaseRecyclerAdapter.STATUS_LOADING)
        }
    }

    /**
     * EndlessScrollListener reports the next page number, which becomes mCurrentPage before the
     * matching loader runs.
     */
    private inner class PagedScrollListener constructor(visibleThreshold: Int) : EndlessScrollListener(visibleThreshold) {

        override fun getItemCount(): Int = this@NonSubmittedQuizSubmissionsFragment.mAdapter.listSize

        public override fun onLoadingMoreData(page: Int) {
            mCurrentPage = page
            // No request is made once the adapter already holds the expected total.
            if (!isLastPage()) {
                if (mGroup != null) {
                    getGroupMemberships()
                } else {
                    getUserSubmissions()
                }
            }
        }

        override fun canLoadMoreData(): Boolean = !isLastPage()
    }

    companion object {

        private const val PAGE_SIZE = 20
        private const val ENDLESS_SCROLL_VISIBLE_THRESHOLD = 3

        @JvmStatic
        fun newInstance(quiz: Quiz?, group: Group?): NonSubmittedQuizSubmissionsFragment {
            return NonSubmittedQuizSubmissionsFragment().applyArguments {
                CacheHelper.putParcelCache(this, "quiz", quiz)
                CacheHelper.putParcelCache(this, "group", group)
            }
        }

        @JvmStatic
        fun newInstance(quiz: Quiz?, users: List<User>?): NonSubmittedQuizSubmissionsFragment {
            return NonSubmittedQuizSubmissionsFragment().applyArguments {
                CacheHelper.putParcelCache(this, "quiz", quiz)
                CacheHelper.putParcelListCache(this, "users", users)
            }
        }

    }

}

/*
 * Shows who a quiz went to and, for the quiz creator, each user recipient's submission, or sends
 * the viewer straight on to a group or user screen. onCreate reads the quiz and recipient list
 * from the arguments written by newInstance, and onViewCreated wires the list and starts
 * refreshData. The creator path fetches submissions for all user recipients in one call, then
 * rebuilds mWrapperRecipients as group rows followed by user rows and hands it to the adapter. The
 * other path pages through the current user's owner and co-teacher memberships, and then
 * filterRecipients drops groups outside that set and either routes through the host listener or
 * lists the kept groups. refreshData resets the membership count and group list before each run,
 * so retries and refreshes start clean.
 */
package com.edmodo.app.page.todo.quiz

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.quizzes.QuizSubmission
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.RecipientList
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.util.cache.CacheHelper

/**
 * Implements the view holder listener so that submission and group row clicks from the adapter
 * come back to this fragment.
 */
class QuizSubmissionsFragment : BaseFragment(), QuizSubmissionViewHolder.QuizSubmissionViewHolderListener {
    /**
     * Set in onAttach only when the host implements the listener; otherwise it stays null and
     * every navigation call below does nothing.
     */
    private var mCallback: QuizSubmissionsFragmentListener? = null

    internal var mQuiz: Quiz? = null

    /**
     * Rebuilt on each load: each path clears it, appends group rows, then user rows, and passes
     * the same list to the adapter.
     */
    internal val mWrapperRecipients: MutableList<QuizSubmissionWrapperData> = mutableListOf()
    /**
     * Replaced in onCreate; filterRecipients removes groups from it in place, so later loads see
     * only the kept groups.
     */
    private var mGroupRecipients: MutableList<Group?> = mutableListOf()
    internal var mUserRecipients: MutableList<User?> = mutableListOf()

    /**
     * Both accumulate across the paged membership calls and are reset at the start of refreshData.
     */
    private val mOwnerAndCoTeacherGroups: MutableList<Group?> = mutableListOf()
    private var mFetchedMembershipCount: Int = 0

    private val mAdapter = QuizSubmissionRecipientsAdapter(this)

    /**
     * Computed on each read, so it follows whatever mQuiz holds at that moment.
     */
    private val mIsQuizCreator: Boolean
        get() = mQuiz?.creator?.id == Session.getCurrentUserId()

    interface QuizSubmissionsFragmentListener {
        fun onGroupRecipientClick(quiz: Quiz?, group: Group?, addToBackStack: Boolean)
        fun onUserRecipientsGroupClick(quiz: Quiz?, users: List<User>?, addToBackStack: Boolean)
        fun onUserRecipientClick(quiz: Quiz?, userId: Long)
    }

    override fun getNoDataString(): String {
        return ""
    }

    /**
     * A host that lacks the listener is logged rather than thrown, so the fragment still shows
     * data but cannot navigate.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is QuizSubmissionsFragmentListener) {
            mCallback = context
        } else {
            ExceptionLogUtil.log(ClassCastException("$context must implement QuizSubmissionsFragmentListener."))
        }
    }

    @LayoutRes
    override fun getLayoutId(): Int {
        return R.layout.quiz_results_fragment
    }

    /**
     * Each lookup uses a safe call, so a layout without this view skips the setup instead of
     * failing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(
            EdmodoDividerItemDecoration(context, RecyclerView.VERTICAL)
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
        refreshData(true)
    }

    /**
     * Only submissions with a creator open the result screen; the intent pairs the submission with
     * the current quiz.
     */
    override fun onQuizSubmissionClick(quizSubmission: QuizSubmission) {
        if (quizSubmission?.creator != null) {
            val quizSubmissionIntent = QuizActivity.viewResult(mQuiz, quizSubmission)
            ActivityUtil.startActivity(activity, quizSubmissionIntent)
        }
    }

    override fun onGroupRecipientClick(group: Group) {
        mCallback?.onGroupRecipientClick(mQuiz, group, true)
    }

    /**
     * Pull-to-refresh passes false because the refresh indicator already shows progress; error
     * retry passes true to show the loading view.
     */
    override fun onRefresh() {
        refreshData(false)
    }

    override fun onErrorRetryButtonClick(v: View) {
        refreshData(true)
    }

    private fun refreshData(shouldShowLoading: Boolean) {
        mOwnerAndCoTeacherGroups.clear()
        mFetchedMembershipCount = 0
        if (mIsQuizCreator) {
            if (shouldShowLoading) {
                showLoadingView()
            }
            // With no user recipients, no request is made and only group rows are shown.
            if (mUserRecipients.isNotEmpty()) {
                val userIds = mutableListOf<Long>()
                for (user in mUserRecipients) {
                    user?.id?.let { userIds.add(it) }
                }
                // Null users and null ids are skipped. For example, users with ids 5, null-user
                // and 9 give "5,9", while the size passed below is still 3.
                val recipients: String = userIds.joinToString(",")
                launchUI {
                    try {
                        val quizSubmissionPageResult = withIO {
                            OneAPI.getService().getQuizSubmissionsByUser(
                                1,
                                mQuiz?.id ?: 0L,
                                recipients,
                                mUserRecipients.size
                            )
                        }
                        // Keyed by the submission creator's id; if two submissions share a
                        // creator, toMap keeps the later one.
                        val quizSubmissionMap: Map<Long?, QuizSubmission?>? =
                            quizSubmissionPageResult?.data?.map { it?.creator?.id to it }?.toMap()

                        mWrapperRecipients.clear()
                        addGroupWrapper()
                        if (mUserRecipients.isNotEmpty()) {
                            // Title row of the individual recipients section
                            mWrapperRecipients.add(
                                QuizSubmissionWrapperData(2002)
                            )
                            for (user in mUserRecipients) {
                                if (user != null) {
                                    // Every non-null user gets exactly one row, carrying their
                                    // submission when one exists and the user otherwise.
                                    val userSubmission = quizSubmissionMap?.get(user.id)
                                    if (userSubmission != null) {
                                        mWrapperRecipients.add(
                                            QuizSubmissionWrapperData(
                                                2004,
                                                userSubmission
                                            )
                                        )
                                    } else {
                                        mWrapperRecipients.add(
                                            QuizSubmissionWrapperData(
                                                2004,
                                                user
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        showCreatorView()
                    } catch (error: NetworkError) {
                        // On a network error the creator still sees the group rows, and the error
                        // view is not shown.
                        mWrapperRecipients.clear()
                        addGroupWrapper()
                        showCreatorView()
                    }
                }
            } else {
                mWrapperRecipients.clear()
                addGroupWrapper()
                showCreatorView()
            }
        } else {
            getGroupMemberships(1, shouldShowLoading)
        }
    }

    /**
     * Appends and never clears, so callers clear mWrapperRecipients first. The title row is added
     * whenever the list is non-empty, even if every entry is null.
     */
    internal fun addGroupWrapper() {
        if (mGroupRecipients.isNotEmpty()) {
            // Title row of the group recipients section
            mWrapperRecipients.add(
                QuizSubmissionWrapperData(2003)
            )
            for (group in mGroupRecipients) {
                group?.let {
                    mWrapperRecipients.add(
                        QuizSubmissionWrapperData(
                            2005,
                            it
                        )
                    )
                }
            }
        }
    }

    /**
     * Also stops the pull-to-refresh indicator, which the creator path relies on after onRefresh.
     */
    internal fun showCreatorView() {
        mAdapter.setList(mWrapperRecipients)
        showNormalView()
        setRefreshing(false)
    }

    private fun getGroupMemberships(pageNumber: Int, shouldShowLoading: Boolean) {
        if (shouldShowLoading) {
            showLoadingView()
        }
        launchUI {
            try {
                val pageResult = withIO {
                    OneAPI.getService().getGroupMemberships(pageNumber,
                        null, null,
                        null, null, "owner,co_teacher")
                }
                // Counts every returned membership, including those without a group. For example,
                // if the total is 45 and pages hold 20, the counts run 20, 40 and 45, and the
                // third page ends the loop.
                mFetchedMembershipCount += pageResult?.data?.size ?: 0
                pageResult?.data?.mapNotNull { it?.group }?.forEach {
                    mOwnerAndCoTeacherGroups.add(it)
                }
                // Pages are fetched one after another until the fetched memberships reach the
                // reported total; a missing total counts as zero, so that case stops after the
                // first page. Each later page passes false so the loading view is not shown again.
                if (mFetchedMembershipCount < pageResult?.total ?: 0) {
                    getGroupMemberships(pageNumber + 1, false)
                } else {
                    filterRecipients()
                }
            } catch (error: NetworkError) {
                LogUtil.e { "Could not get group memberships." }
                // Retry goes back through refreshData(true), which clears the partial membership
                // state.
                showErrorView(error)
            }
        }
    }

    /**
     * Keeps only groups where the current user is owner or co-teacher, then picks a route. One
     * kept group and no users opens that group with no back stack entry. No kept groups but some
     * removed opens the first removed group. Nothing left at all calls onUserRecipientsGroupClick
     * with an empty list. Anything else lists the kept groups here.
     */
    private fun filterRecipients() {
        val needRemoveGroupRecipients = mutableListOf<Group?>()
        for (group in mGroupRecipients) {
            if (!isContain(mOwnerAndCoTeacherGroups, group)) {
                needRemoveGroupRecipients.add(group)
            }
        }
        mGroupRecipients.removeAll(needRemoveGroupRecipients)
        if (!mIsQuizCreator) {
            mUserRecipients.clear()
        }

        if (mGroupRecipients.size == 1 && mUserRecipients.size == 0) {
            mCallback?.onGroupRecipientClick(mQuiz, mGroupRecipients[0], false)
        } else if (mGroupRecipients.size == 0 && mUserRecipients.size > 1) {
            mCallback?.onUserRecipientsGroupClick(mQuiz, mUserRecipients.filterNotNull(), false)
        } else if (mGroupRecipients.size == 0 && mUserRecipients.size == 1) {
            val recipientUser: User? = mUserRecipients[0]
            mCallback?.onUserRecipientClick(mQuiz, recipientUser?.id ?: 0L)
        } else if (mGroupRecipients.size == 0 && needRemoveGroupRecipients.size > 0) {
            mCallback?.onGroupRecipientClick(mQuiz, needRemoveGroupRecipients[0], false)
        } else if (mGroupRecipients.size == 0) {
            mCallback?.onUserRecipientsGroupClick(mQuiz, mUserRecipients.filterNotNull(), true)
        } else {
            mWrapperRecipients.clear()
            addGroupWrapper()
            mAdapter.setList(mWrapperRecipients)
        }
        // Runs on every route; unlike showCreatorView, it does not reset the refresh indicator.
        showNormalView()
    }

    /**
     * Non-null groups match by id. A null group counts as contained only when the list itself
     * holds a null.
     */
    private fun isContain(ownerAndCoTeacherGroups: MutableList<Group?>, newGroup: Group?): Boolean {
        var isContain = false
        if (newGroup == null) {
            for (item in ownerAndCoTeacherGroups) {
                if (item == null) {
                    isContain = true
                    break
                }
            }
        } else {
            for (item in ownerAndCoTeacherGroups) {
                if (item != null && newGroup.id == item.id) {
                    isContain = true
                    break
                }
            }
        }
        return isContain
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            // The keys must match those written in newInstance; a missing or wrongly typed entry
            // gives a null quiz or empty lists.
            mQuiz = CacheHelper.getParcelCache(this, "quiz") as? Quiz
            val recipients: RecipientList? = CacheHelper.getParcelCache(
                this,
                "recipients"
            ) as? RecipientList
            // The lists are copied with toMutableList, so later removals leave the cached
            // RecipientList's own collections untouched.
            mGroupRecipients = recipients?.groups?.toMutableList() ?: mutableListOf()
            mUserRecipients = recipients?.users?.toMutableList() ?: mutableListOf()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(quiz: Quiz?, recipientList: RecipientList?): QuizSubmissionsFragment {
            // Stores both values through CacheHelper under "quiz" and "recipients", which onCreate
            // reads back.
            return QuizSubmissionsFragment().applyArguments {
                CacheHelper.putParcelCache(this, "quiz", quiz)
                CacheHelper.putParcelCache(this, "recipients", recipientList)
            }
        }
    }
}

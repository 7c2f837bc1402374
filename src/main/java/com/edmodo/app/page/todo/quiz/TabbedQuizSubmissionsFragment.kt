/*
 * Hosts two swipeable tabs for one quiz: submissions already turned in and those still needed. The
 * factory methods keep the quiz, plus either a group or a user list, both in fields and in the
 * fragment arguments. onCreate reloads the fields from the arguments. The inner pager adapter
 * reads those fields when it builds each tab, passing the same quiz and the group or users on to
 * the submitted or non-submitted list fragment.
 */
package com.edmodo.app.page.todo.quiz

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.SwipeableTabsFragment
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.util.cache.CacheHelper

class TabbedQuizSubmissionsFragment :
        SwipeableTabsFragment<TabbedQuizSubmissionsFragment.QuizSubmissionsPagerAdapter>() {

    private var mQuiz: Quiz? = null
    private var mGroup: Group? = null
    private var mUsers: List<User>? = null

    override fun createPagerAdapter(): QuizSubmissionsPagerAdapter {
        return QuizSubmissionsPagerAdapter(childFragmentManager)
    }

    /**
     * Gives a path only for a quiz with a non-zero id, so id 42 yields "quiz-grade/42"; no quiz or
     * an id of 0 yields null.
     */
    override fun getPath(): String? {
        return mQuiz?.let {
            if (it.id != 0L) "quiz-grade/${it.id}" else null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments

        if (null != args) {
            // Reads the same keys the factories write, so a recreated fragment gets back its quiz,
            // group and users.
            mQuiz = CacheHelper.getParcelCache(args, "quiz")
            mGroup = CacheHelper.getParcelCache(args, "group")
            mUsers = CacheHelper.getParcelListCache(args, "users")
        }
    }

    /**
     * Declared inner so getItem can read the outer fragment's current quiz, group and users.
     */
    inner class QuizSubmissionsPagerAdapter(fm: FragmentManager) : RegisteredFragmentPagerAdapter(fm) {

        /**
         * Position 0 is the submitted tab and any other position gets the non-submitted tab. A
         * present group wins over the user list, the same choice the list fragment makes when
         * loading.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> if (null != mGroup) {
                    SubmittedQuizSubmissionsFragment.newInstance(mQuiz, mGroup)
                } else {
                    SubmittedQuizSubmissionsFragment.newInstance(mQuiz, mUsers)
                }

                else -> if (null != mGroup) {
                    NonSubmittedQuizSubmissionsFragment.newInstance(mQuiz, mGroup)
                } else {
                    NonSubmittedQuizSubmissionsFragment.newInstance(mQuiz, mUsers)
                }
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> Edmodo.getStringById(R.string.submitted_quizzes)
                else -> Edmodo.getStringById(R.string.need_to_submit)
            }
        }

        /**
         * Fixed at two, matching the two branches of getItem and getPageTitle.
         */
        override fun getCount(): Int {
            return 2
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
                quiz: Quiz?,
                group: Group?): TabbedQuizSubmissionsFragment {
            // Fields are set directly as well as stored, so they hold values even before onCreate
            // reloads them from the arguments.
            return applyArguments(TabbedQuizSubmissionsFragment()) { fragment ->
                fragment.mQuiz = quiz
                fragment.mGroup = group
                CacheHelper.putParcelCache(this, "quiz", quiz)
                CacheHelper.putParcelCache(this, "group", group)
            }
        }

        @JvmStatic
        fun newInstance(
                quiz: Quiz?,
                users: List<User>?): TabbedQuizSubmissionsFragment {
            // In this users variant mGroup stays null, so both tabs are built from the user list.
            return applyArguments(TabbedQuizSubmissionsFragment()) { fragment ->
                fragment.mQuiz = quiz
                fragment.mUsers = users
                CacheHelper.putParcelCache(this, "quiz", quiz)
                CacheHelper.putParcelListCache(this, "users", users)
            }
        }
    }

}

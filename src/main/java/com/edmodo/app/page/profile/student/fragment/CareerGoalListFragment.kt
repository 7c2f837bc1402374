/*
 * Lets a student pick a career goal within one career category, then saves the choice to the
 * server and returns the updated user to the caller. newInstance stores the category and its goals
 * in the arguments through CacheHelper under two keys, and onCreate reads them back with the same
 * keys. onViewCreated builds the adapter from the category's large avatar URL and the goals. A row
 * click reaches onCareerGoalClick, which passes the id to updateCareerGoal.
 */
package com.edmodo.app.page.profile.student.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.setResult
import com.edmodo.app.model.datastructure.profile.CareerCategory
import com.edmodo.app.model.datastructure.profile.CareerGoal
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.profile.student.view.CareerGoalListAdapter
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.util.cache.CacheHelper

class CareerGoalListFragment : BaseFragment(), CareerGoalListAdapter.CareerGoalViewHolder.CareerGoalViewHolderListener {
    /**
     * Created only in onViewCreated, and only when a category is present. Without a category the
     * RecyclerView gets no adapter and shows no rows.
     */
    private var mAdapter: CareerGoalListAdapter? = null

    private var mCareerCategory: CareerCategory? = null

    /**
     * Passed to the adapter as it is. It may be null when the caller passed null.
     */
    private var mCareerGoals: List<CareerGoal>? = null

    override fun getLayoutId() = R.layout.list_fragment

    override fun getTitle(): String = getString(R.string.career_goal)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(EdmodoDividerItemDecoration(context, LinearLayoutManager.VERTICAL))

        mCareerCategory?.let {
            mAdapter = CareerGoalListAdapter(it.largeAvatarUrl, this)
            mAdapter?.setList(mCareerGoals)

            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
        }
    }

    override fun onCareerGoalClick(careerGoal: CareerGoal?) {
        // A null goal, or a goal with a null id, is sent as goal id 0.
        updateCareerGoal(careerGoal?.id ?: 0)
    }

    private fun updateCareerGoal(goalId: Long) {
        // The update runs under withIO. Once it returns, the user goes back under the "user" extra
        // with RESULT_OK and the host is finished.
        launchUI {
            val user = withIO {
                OneAPI.service.updateUserInfo(careerGoalId = goalId)
            }

            val data = Intent()
            data.putExtra("user", user)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Only the arguments are read here, with the same keys newInstance wrote. The nullable
        // cast lets a null category through, which later skips building the adapter.
        arguments
                ?.let {
                    mCareerCategory = CacheHelper.getParcelCache(it, KEY_CAREER_CATEGORY) as CareerCategory?
                    mCareerGoals = CacheHelper.getParcelListCache(it, KEY_CAREER_GOALS)
                 }
    }

    companion object {
        private const val KEY_CAREER_CATEGORY = "careerCategory"

        private const val KEY_CAREER_GOALS = "careerGoals"

        @JvmStatic
        fun newInstance(careerCategory: CareerCategory?, careerGoals: List<CareerGoal>?): CareerGoalListFragment {
            return CareerGoalListFragment().applyArguments {
                CacheHelper.putParcelCache(this, KEY_CAREER_CATEGORY, careerCategory)
                CacheHelper.putParcelListCache(this, KEY_CAREER_GOALS, careerGoals)
            }
        }

    }
}

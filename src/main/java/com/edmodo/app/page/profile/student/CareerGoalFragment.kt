/*
 * Shows career categories in a vertical RecyclerView with dividers and passes each tapped category
 * up to the hosting activity. newInstance puts the categories into the arguments through
 * CacheHelper, onCreate reads them back, and onViewCreated gives them to the adapter once the view
 * exists. The adapter reports taps to onCareerCategoryClick, which relays them to the listener
 * captured in onAttach. If the host does not implement the listener, a ClassCastException is
 * logged instead of thrown, and taps are then ignored.
 */
package com.edmodo.app.page.profile.student

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.profile.CareerCategory
import com.edmodo.app.page.profile.student.view.CareerCategoriesListAdapter
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.util.cache.CacheHelper

class CareerGoalFragment : BaseFragment(), CareerCategoriesListAdapter.CareerCategoryViewHolder.CareerCategoryViewHolderListener {

    /**
     * Built once per fragment with this fragment as its click listener, so the same adapter is
     * reattached if the view is recreated.
     */
    private val mAdapter: CareerCategoriesListAdapter = CareerCategoriesListAdapter(this)

    private var mCareerCategories: List<CareerCategory>? = null

    override fun getLayoutId(): Int = R.layout.list_fragment

    private var mCallback: CareerCategoryClickListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout's recyclerView gets a linear layout, vertical dividers and the shared
        // adapter; the safe calls skip each step if that id is not found.
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(EdmodoDividerItemDecoration(context, RecyclerView.VERTICAL))
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter

        // The list read in onCreate is null when newInstance got null or the arguments are
        // missing.
        mAdapter.setList(mCareerCategories)
    }

    override fun getTitle(): String = getString(R.string.career_goal)

    override fun onCareerCategoryClick(careerCategory: CareerCategory?) {
        // With no listener captured in onAttach, the tap goes nowhere.
        mCallback?.onCareerCategoryItemClick(careerCategory)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CareerCategoryClickListener) {
            mCallback = context
        } else {
            val e = ClassCastException("$context must implement the CareerCategoryClickListener")
            ExceptionLogUtil.log(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        mCareerCategories = arguments?.let { CacheHelper.getParcelListCache(it, KEY_CAREER_CATEGORIES) }
    }

    interface CareerCategoryClickListener {

        fun onCareerCategoryItemClick(careerCategory: CareerCategory?)
    }

    companion object {

        private const val KEY_CAREER_CATEGORIES = "careerCategories"

        @JvmStatic
        fun newInstance(careerCategories: List<CareerCategory>?): CareerGoalFragment {
            // The list is stored under KEY_CAREER_CATEGORIES, the same key onCreate reads it back
            // from.
            return CareerGoalFragment().applyArguments {
                CacheHelper.putParcelListCache(this, it, KEY_CAREER_CATEGORIES, careerCategories)
            }
        }
    }
}

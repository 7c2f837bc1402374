/*
 * Hosts a two-tab swipeable planner with an upcoming page and a completed page. The adapter builds
 * each page fragment when the pager asks for it and passes this fragment in as the footer
 * listener. A footer click in either page therefore comes back through onFooterClicked and
 * switches the tab. refreshData walks the adapter's registered fragments and forwards the refresh
 * to each BaseFragment among them.
 */
package com.edmodo.app.page.launch.navigation

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.SwipeableTabsFragment
import com.edmodo.app.page.common.view.UnknownDetailFragment
import com.edmodo.app.page.todo.assignment.DueSectionFooterViewHolder
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter

class TimelineFragment : SwipeableTabsFragment<TimelineFragment.PlannerPagerAdapter>(),
		DueSectionFooterViewHolder.PlannerTopSectionFooterListener {

	//region Lifecycle
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		// Installs a listener whose callbacks all do nothing, so swiping between pages starts no
		// extra work here.
		this.pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {}
	}

	override fun createPagerAdapter(): PlannerPagerAdapter {
		return PlannerPagerAdapter(childFragmentManager, this)
	}

	override fun onFooterClicked(upcomingOrCompleted: Int) {
		// Only the two known tab positions are accepted; any other value is ignored instead of
		// being passed to switchTab.
		if (upcomingOrCompleted == PAGE_UPCOMING ||
				upcomingOrCompleted == PAGE_COMPLETED) {
			this.switchTab(upcomingOrCompleted)
		}
	}

	override fun refreshData() {
		// Pages the adapter has not registered, or that are not a BaseFragment, fall out of the
		// safe cast and are skipped.
		for (pageIndex in 0 until adapter.count) {
			(adapter.getRegisteredFragment(pageIndex) as? BaseFragment)?.refreshData()
		}
	}
	//endregion

	//region Class
	companion object {
		//region Position
		const val PAGE_UPCOMING = 0
		/**
		 * These constants serve both as the adapter's tab positions and as the values footers pass
		 * to onFooterClicked.
		 */
		const val PAGE_COMPLETED = 1
		//endregion
	}

	class PlannerPagerAdapter internal constructor(
			fm: FragmentManager,
			private val listener: DueSectionFooterViewHolder.PlannerTopSectionFooterListener
	) : RegisteredFragmentPagerAdapter(fm) {

		/**
		 * An unknown position is logged and gets a placeholder fragment instead of an exception;
		 * with getCount returning 2, only 0 and 1 normally arrive.
		 */
		override fun getItem(position: Int): Fragment {
			return when (position) {
				PAGE_UPCOMING -> TimelineUpcomingFragment().also { it.setFooterListener(listener) }
				PAGE_COMPLETED -> TimelineCompletedFragment().also { it.setFooterListener(listener) }
				else -> {
					ExceptionLogUtil.log(IllegalArgumentException("Unknown position."))
					UnknownDetailFragment()
				}
			}
		}

		override fun getPageTitle(position: Int): CharSequence? {
			return when (position) {
				PAGE_UPCOMING -> Edmodo.getStringById(R.string.upcoming)
				PAGE_COMPLETED -> Edmodo.getStringById(R.string.completed)
				else -> {
					ExceptionLogUtil.log(IllegalArgumentException("Unknown position."))
					null
				}
			}
		}

		override fun getCount(): Int {
			// Must match the number of handled positions in getItem and getPageTitle.
			return 2
		}

	}
	//endregion

}

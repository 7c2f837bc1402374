/*
 * Shows an agenda's results in a draggable panel with two tabs, each holding an
 * AgendaUserResultDetailsFragment for one list type, with counts kept current through event-bus
 * updates. The agenda and analytics source arrive through the argument bundle built by newInstance
 * and are saved again on state save. After layout, the panel is placed about half a screen tall at
 * the bottom of the root frame. Dragging the header changes its top margin and height through
 * scrollY. Releasing it, or tapping the mask, either animates it back or animates it down and
 * finishes the hosting activity.
 */
package com.edmodo.app.page.todo.agenda.insight

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.agenda.Agenda
import com.edmodo.app.track.TrackAgenda
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.FlexibleSwipeableViewPager
import com.edmodo.app.widget.adapter.RegisteredFragmentStatePagerAdapter
import com.edmodo.library.ui.util.UiUtil
import com.edmodo.library.util.cache.CacheHelper
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Must be registered with the event bus between onCreate and onDestroy so that count-change events
 * can retitle the tabs.
 */
class AgendaUserResultFragment : BaseFragment() {
    private var agenda: Agenda? = null
    /**
     * Holds 0 when no agenda could be restored, and that 0 is what tab-selection tracking sends.
     */
    private var agendaId: Long = 0

    private var source: String? = null
    private var mTouchSlop = 0
    private var mContainerLp: FrameLayout.LayoutParams? = null
    /**
     * Turns true once a single move step passes the touch slop, and stays true until the finger
     * lifts.
     */
    private var isSliding = false
    /**
     * Holds the raw Y of the last touch event, not only the down event, so each move step is
     * measured from the previous one.
     */
    private var indicatorDownY = 0f

    /**
     * -1 marks "not yet measured"; recordCurrentPosition fills it once from the root height.
     */
    private var mTargetHeight = -1
    private var mTargetFixedMarginTop = 0

    override fun getLayoutId(): Int = R.layout.agenda_user_result_fragment

    /**
     * Saved state comes first, and the arguments are the fallback for both values. A missing
     * agenda leaves agenda null and agendaId 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var result: Agenda? = null
        if (savedInstanceState != null) {
            result = CacheHelper.getParcelCache(savedInstanceState, "agenda")
        }
        if (savedInstanceState == null || result == null) {
            val args = arguments
            result = if (args != null) CacheHelper.getParcelCache(args, "agenda") else null
        }
        agenda = result
        agendaId = if (result != null) agenda!!.id else 0

        // Source used for analytics tracking.
        source = savedInstanceState?.getString("source")
        if (savedInstanceState == null || source == null) {
            val arguments = arguments
            source = arguments?.getString("source")
        }

        EventBusUtil.register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val configuration = ViewConfiguration.get(Edmodo.instance)
        mTouchSlop = configuration.scaledTouchSlop
        // The tab layout takes its tabs and titles from this adapter, so the adapter has to be set
        // before setupWithViewPager.
        requireView().findViewById<FlexibleSwipeableViewPager>(R.id.viewPager).adapter = createPagerAdapter()
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(
                requireView().findViewById<FlexibleSwipeableViewPager>(R.id.viewPager))
        // Track which result tab is selected.
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Position 0 is the viewed list and 1 the not-viewed list, which matches the adapter's
            // type order. Nothing is sent when source is null.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val position = tab?.position
                if (position != null && position == 0) {
                    source?.let {
                        TrackAgenda.InsightViewed().send(it, agendaId)
                    }
                } else if (position != null && position == 1) {
                    source?.let {
                        TrackAgenda.InsightNotViewed().send(it, agendaId)
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })
        val resources = resources
        // Shows 0 assigned when the agenda or its stats are missing.
        val text = resources.getString(R.string.agenda_view_assigned,
                if (agenda != null && agenda!!.agendaStats != null) agenda!!.agendaStats!!.assigned else 0)
        val assignTextView = requireView().findViewById<TextView>(R.id.tvAssignedCount)
        assignTextView.text = text
        val screenHeight = UiUtil.getScreenHeight(activity)
        val containerParams = requireView().findViewById<LinearLayout>(R.id.layoutAgendaResultContainer).layoutParams
        // Half the screen height plus one spacing unit. For example, a 2000 px screen and a 40 px
        // spacing give a resting height of 1040 px.
        val restHeight = screenHeight.toFloat() / 2.toFloat() + resources.getDimensionPixelSize(R.dimen.guide_spacing_40)
        // Posted so that the root frame has been measured and its height is non-zero before the
        // margin is computed.
        requireView().findViewById<LinearLayout>(R.id.layoutAgendaResultContainer).post {
            mContainerLp = requireView().findViewById<LinearLayout>(R.id.layoutAgendaResultContainer).layoutParams as FrameLayout.LayoutParams
            val frameHeight = requireView().findViewById<FrameLayout>(R.id.layoutAgendaResultRoot).height
            // The panel sits flush with the bottom of the root. With a 1800 px root and a 1040 px
            // rest height, topMargin is 760. If the root is shorter than the rest height, the rest
            // height is used as the margin instead.
            if ((frameHeight - restHeight.toInt()) >= 0) {
                mContainerLp?.topMargin = requireView().findViewById<FrameLayout>(R.id.layoutAgendaResultRoot).height - restHeight.toInt()
            } else {
                mContainerLp?.topMargin = restHeight.toInt()
            }
            containerParams?.height = restHeight.toInt()
            requireView().findViewById<LinearLayout>(R.id.layoutAgendaResultContainer).layoutParams = containerParams
        }
        requireView().findViewById<LinearLayout>(R.id.layoutHeader).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    recordIndicatorDown(event)
                }
                MotionEvent.ACTION_MOVE -> {
                    indicatorMove(event)
                }
                MotionEvent.ACTION_UP -> {
                    indicatorUp()
                }
            }
            // Returning true consumes every header event, including ones other than down, move and
            // up.
            true
        }
        // Tapping the dimmed area outside the panel dismisses the screen. recordCurrentPosition
        // runs first so that scrollBottom has a measured target.
        requireView().findViewById<View>(R.id.containerMask).setOnClickListener {
            recordCurrentPosition()
            scrollBottom()
        }
    }

    private fun setupViewedTabView(count : Int) {
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.text =
                Edmodo.getStringById(R.string.agenda_viewed_title, count)
    }

    private fun setupNotViewedTabView(count: Int) {
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.text =
                Edmodo.getStringById(R.string.agenda_not_viewed_title, count)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        CacheHelper.putParcelCache(outState, outState, "agenda", agenda)
        outState.putString("source", source)
        super.onSaveInstanceState(outState)
    }

    /**
     * Needs to run before any move or up handling, because it supplies both the starting Y and the
     * drag limits.
     */
    private fun recordIndicatorDown(event: MotionEvent) {
        indicatorDownY = event.rawY
        recordCurrentPosition()
    }

    /**
     * The limits are measured once. mTargetHeight is the root height minus one spacing unit (for
     * example 1800 − 40 = 1760), and the panel's top margin can never go below that spacing.
     */
    private fun recordCurrentPosition() {
        if (mTargetHeight == -1) {
            mTargetHeight = requireView().findViewById<FrameLayout>(R.id.layoutAgendaResultRoot).height -
                    Edmodo.getDimensionPixelSize(R.dimen.guide_spacing_40)
            mTargetFixedMarginTop = Edmodo.getDimensionPixelSize(R.dimen.guide_spacing_40)
        }
    }

    private fun indicatorMove(event: MotionEvent) {
        val moveDistance = event.rawY - indicatorDownY
        indicatorDownY = event.rawY
        // The slop is compared with the distance since the last event, not with the total drag. A
        // slow drag made of small steps therefore never starts sliding.
        if (Math.abs(moveDistance) > mTouchSlop) {
            isSliding = true
        }
        if (isSliding) {
            scrollY(moveDistance.toInt())
        }
    }

    /**
     * The panel closes when its top margin has passed half the target. With a target of 1760, a
     * margin of 900 (≥ 880) animates down, while 700 springs back.
     */
    private fun indicatorUp() {
        isSliding = false
        val sourceY = calculateMarginTopFromSource()
        if (sourceY >= mTargetHeight / 2) {
            scrollBottom()
        } else {
            scrollOrigin()
        }
    }

    /**
     * A positive distance moves the panel down and a negative one moves it up. The margin is
     * clamped at mTargetFixedMarginTop. Only upward moves grow the height, by the same amount,
     * capped at mTargetHeight; downward moves leave the height unchanged.
     */
    private fun scrollY(distance: Int) {
        var changeDistanceY = (mContainerLp?.topMargin ?: 0) + distance
        changeDistanceY = if (changeDistanceY < mTargetFixedMarginTop) {
            mTargetFixedMarginTop
        } else {
            changeDistanceY
        }
        mContainerLp?.topMargin = changeDistanceY
        requireView().findViewById<LinearLayout>(R.id.layoutAgendaResultContainer)?.layoutParams = mContainerLp
        if (distance < 0) {
            var changeDistanceHeight = (mContainerLp?.height ?: 0) + Math.abs(distance)
            changeDistanceHeight = if (changeDistanceHeight > mTargetHeight) {
                mTargetHeight
            } else {
                changeDistanceHeight
            }
            mContainerLp?.height = changeDistanceHeight
            requireView().findViewById<LinearLayout>(R.id.layoutAgendaResultContainer)?.layoutParams = mContainerLp
        }
    }

    /**
     * The animation runs from the current top margin to the target height. Its duration is the
     * remaining fraction of the target times the system long animation time, so a margin of 880 on
     * a 1760 target takes half that time. The duration is floored at 0.
     */
    private fun scrollBottom() {
        val distance = mTargetHeight - calculateMarginTopFromSource()
        val anim = ValueAnimator.ofInt(mContainerLp?.topMargin ?: 0, Math.abs(mTargetHeight))
        anim.addUpdateListener { va ->
            val currentValue = va.animatedValue as Int
            // Each frame hands scrollY the animated value minus the fixed margin as its distance
            // argument.
            scrollY(currentValue - mTargetFixedMarginTop)
            // When the animated value reaches the target, the hosting activity finishes and swaps
            // its exit animation for a fade-out.
            if (mTargetHeight == currentValue) {
                activity?.finish()
                activity?.overridePendingTransition(0, R.anim.fade_out)
            }
        }
        var duration =
                (distance.toFloat() / mTargetHeight * resources.getInteger(android.R.integer.config_longAnimTime)).toLong()
        duration = Math.max(duration, 0)
        anim.duration = duration
        anim.interpolator = AccelerateInterpolator()
        anim.setTarget(requireView().findViewById<LinearLayout>(R.id.layoutAgendaResultContainer))
        anim.start()
    }

    /**
     * The animation runs from 0 to the current margin, passing value − margin as scrollY's
     * distance, so the first frame is a negative step equal to the margin. The duration uses the
     * same fraction-of-target formula as scrollBottom but three times longer, with ease-in-out.
     */
    private fun scrollOrigin() {
        val distance = calculateMarginTopFromSource()
        val anim = ValueAnimator.ofInt(0, Math.abs(distance))
        anim.addUpdateListener { va ->
            val currentValue = va.animatedValue as Int
            scrollY(currentValue - distance)
        }
        var duration = (Math.abs(distance).toFloat() / mTargetHeight *
                resources.getInteger(android.R.integer.config_longAnimTime) * 3).toLong()
        duration = if (duration < 0) 0 else duration
        anim.duration = duration
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.setTarget(requireView().findViewById<LinearLayout>(R.id.layoutAgendaResultContainer))
        anim.start()
    }

    /**
     * Falls back to the negated fixed margin until the posted layout step has captured the panel's
     * layout params.
     */
    private fun calculateMarginTopFromSource(): Int {
        val marginTop = mContainerLp?.topMargin ?: -mTargetFixedMarginTop
        return marginTop
    }

    /**
     * Delivered on the main thread because it changes tab text. Type 0 retitles the viewed tab and
     * type 1 the not-viewed tab; any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeUserCountChanged(addPlusEvent: SubscribeEvent.AgendaViewCountChanged) {
        if (addPlusEvent.type == 0) {
            setupViewedTabView(addPlusEvent.count)
        } else if (addPlusEvent.type == 1) {
            setupNotViewedTabView(addPlusEvent.count)
        }
    }

    private fun createPagerAdapter(): PagerAdapter {
        return AgendaUserResultTabPagerAdapter(childFragmentManager, agenda, source)
    }

    /**
     * Always supplies two pages. Position 0 holds type-0 details and any other position holds
     * type-1 details; both receive agenda id 0 when the agenda is null.
     */
    private class AgendaUserResultTabPagerAdapter(fragmentManager: androidx.fragment.app.FragmentManager,
                                                  val agenda: Agenda?,
                                                  val source: String?) : RegisteredFragmentStatePagerAdapter(fragmentManager) {
        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return when (position) {
                0 -> AgendaUserResultDetailsFragment.newInstance(agenda?.id ?: 0, 0, source)
                else -> AgendaUserResultDetailsFragment.newInstance(agenda?.id ?: 0, 1, source)
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            val charSequence = when (position) {
                // Initial titles come from the agenda's stats, or 0 without them. Later count
                // events replace these titles directly on the tabs.
                0 -> Edmodo.getStringById(R.string.agenda_viewed_title, if (agenda?.agendaStats != null) agenda.agendaStats?.viewed else 0)
                else -> Edmodo.getStringById(R.string.agenda_not_viewed_title, if (agenda?.agendaStats != null) agenda.agendaStats?.notViewed else 0)
            }
            return charSequence
        }

        override fun getCount(): Int {
            return 2
        }
    }

    /**
     * Unregistering here pairs with the registration in onCreate, so no further events reach the
     * destroyed fragment.
     */
    override fun onDestroy() {
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun newInstance(agenda: Agenda?, source: String?): AgendaUserResultFragment {
            val args = Bundle()
            CacheHelper.putParcelCache(args, args, "agenda", agenda)
            args.putString("source", source)
            val fragment = AgendaUserResultFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

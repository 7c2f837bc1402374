/*
 * Lets the user pick the weekdays an event repeats on, holding the choice in a
 * RecurringSettings.Days taken from saved state, then from the arguments, else set to today. Seven
 * rows, Sunday first, mirror that object; each tap flips a row's flag and the matching day
 * together, and reverts if no day would remain. Pressing back puts the days into a result Intent
 * and finishes the hosting activity.
 */
package com.edmodo.app.page.todo.event

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.OnKeyDownListener
import com.edmodo.app.model.datastructure.planner.EventOptionItem
import com.edmodo.app.model.datastructure.stream.RecurringSettings
import com.edmodo.app.util.DateUtil
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration

class WeekDaySelectFragment : BaseFragment(), OnKeyDownListener {
    private lateinit var mRvItem: RecyclerView
    private lateinit var mEventOptionItems: ArrayList<EventOptionItem>
    private lateinit var mAdapter: WeekDaySelectAdapter
    private var mDays : RecurringSettings.Days? = null

    override fun getLayoutId() = R.layout.fragment_repeat_on

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state is checked before the arguments, so a recreated fragment keeps the user's
        // edits rather than the starting values.
        if (savedInstanceState != null) {
            mDays = savedInstanceState.getParcelable("event_recurring_days")
        } else if (arguments != null) {
            mDays = arguments?.getParcelable("event_recurring_days")
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mDays?.let { outState.putParcelable("event_recurring_days", it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    private fun initView(rootView: View) {
        mRvItem = rootView.findViewById(R.id.recyclerView)
        mRvItem.layoutManager = LinearLayoutManager(context)
        mAdapter =
            WeekDaySelectAdapter(object : WeekDaySelectViewHolder.OnItemClickViewHolderListener {
                override fun onItemClick(position: Int) {
                    val item = mAdapter.getItem(position)
                    item?.apply {
                        // The row item drives the display and mDays drives the result, so both are
                        // flipped together.
                        isSelect = !isSelect
                        updateDays(position, isSelect)
                        // At least one day must stay selected, so undo a toggle that clears them all.
                        if (allFalse(mDays)) {
                            isSelect = !isSelect
                            updateDays(position, isSelect)
                        }
                        // Only the tapped row is rebound, whether or not the toggle was undone.
                        mAdapter.notifyItemChanged(position, false)
                    }
                }
            })
        mRvItem.adapter = mAdapter
        mRvItem.itemAnimator = null

        // With no saved or passed days, exactly one day starts selected: each argument compares
        // today's getCurrentWeekDay value against 2 through 7 and then 1.
        if (mDays == null) {
            var today = DateUtil.getCurrentWeekDay()
            mDays = RecurringSettings.Days(today == 2, today == 3, today == 4, today == 5, today == 6, today == 7, today == 1)
        }

        // Row order fixes the mapping updateDays relies on, with position 0 for Sunday through 6
        // for Saturday, so reordering these rows means changing that when block too.
        mEventOptionItems = ArrayList()
        mEventOptionItems.add(EventOptionItem(0, null, getString(R.string.week_sunday), mDays?.sun ?: false))
        mEventOptionItems.add(EventOptionItem(1, null, getString(R.string.week_monday), mDays?.mon ?: false))
        mEventOptionItems.add(EventOptionItem(2, null, getString(R.string.week_tuesday), mDays?.tue ?: false))
        mEventOptionItems.add(EventOptionItem(3, null, getString(R.string.week_wednesday), mDays?.wed ?: false))
        mEventOptionItems.add(EventOptionItem(4, null, getString(R.string.week_thursday), mDays?.thu ?: false))
        mEventOptionItems.add(EventOptionItem(5, null, getString(R.string.week_friday), mDays?.fri ?: false))
        mEventOptionItems.add(EventOptionItem(6, null, getString(R.string.week_saturday), mDays?.sat ?: false))
        mAdapter.add(mEventOptionItems)
        mRvItem.addItemDecoration(EdmodoDividerItemDecoration(context, RecyclerView.VERTICAL))
    }

    /**
     * Also true when days is null, in which case every tap would undo itself, because updateDays
     * changes nothing on a null mDays.
     */
    private fun allFalse(days: RecurringSettings.Days?) : Boolean {
       return days == null || !(days.sun || days.mon || days.tue || days.wed || days.thu || days.fri || days.sat)
    }

    private fun updateDays(position: Int, isSelect : Boolean) {
        when (position) {
            0 -> mDays?.sun = isSelect
            1 -> mDays?.mon = isSelect
            2 -> mDays?.tue = isSelect
            3 -> mDays?.wed = isSelect
            4 -> mDays?.thu = isSelect
            5 -> mDays?.fri = isSelect
            6 -> mDays?.sat = isSelect
        }
    }

    /**
     * Sends RESULT_OK even when mDays is null, leaving the days extra out; does nothing when no
     * activity is attached.
     */
    private fun saveSetting() {
         activity?.apply {
             val data = Intent()
             mDays?.apply { data.putExtra("event_recurring_days", this) }
             setResult(Activity.RESULT_OK, data)
             finish()
         }
     }

    /**
     * Back saves and finishes the activity, returning false; every other key returns true.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveSetting()
            return false
        }
        return true
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String?, days: RecurringSettings.Days?) : WeekDaySelectFragment {
            val fragment = WeekDaySelectFragment()
            val args = Bundle()
            if (title != null) {
                args.putString("title", title)
            }
            if (days != null) {
                args.putParcelable("event_recurring_days", days)
            }
            fragment.arguments = args
            return fragment
        }
    }
}

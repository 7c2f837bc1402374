/*
 * Hosts a planner calendar fragment and adds a toolbar spinner for picking the calendar view, plus
 * a custom title that can be tapped. The extras that createIntent writes are read back in
 * createMainContentFragment to build the PlannerContainerTabFragment. The chosen spinner position
 * lives in the adapter and is saved and restored when the activity is recreated. Title updates
 * come over the event bus, which is registered in onCreate and unregistered in onDestroy. The
 * title view is only looked up in onCreateOptionsMenu, so a title that arrives earlier is held in
 * mSettingCustomTitle and applied there.
 */
package com.edmodo.app.page.todo.calendar

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.PlannerCalendarActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.page.common.NavigationSpinnerAdapter
import com.edmodo.app.page.todo.calendar.adapter.CalendarSpinnerAdapter
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.EdmodoSpinner
import com.edmodo.library.ui.util.UiUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Calendar
 */
class PlannerCalendarActivity : BaseActivity<PlannerCalendarActivityBinding>() {
    /**
     * Assigned in createMainContentFragment, or taken from mainContentFragment in onCreate after
     * recreation; spinner changes reach the fragment through this reference.
     */
    private var mPlannerContainerTabFragment: PlannerContainerTabFragment? = null
    /**
     * Its selectedItemPosition holds the current calendar view choice and is saved under
     * "position".
     */
    private var mCalendarSpinnerAdapter: NavigationSpinnerAdapter<String>? = null

    private var mSpinner: EdmodoSpinner? = null

    // Title received before the toolbar title view exists; applied in onCreateOptionsMenu
    private var mSettingCustomTitle: String? = null
    /**
     * Null until onCreateOptionsMenu runs; onCalendarTitleChanged checks for null to decide
     * whether to set the text now or hold it.
     */
    private var mTvCustomTitle: AppCompatTextView? = null

    companion object {
        @JvmStatic
        fun createIntent(): Intent {
            // Carries no extras, so createMainContentFragment falls back to null group ids, mode 0
            // and a date of -1.
            return Intent(Edmodo.getInstance(), PlannerCalendarActivity::class.java)
        }

        @JvmStatic
        fun createIntent(
            groupIds: String?,
            defaultMode: Int,
            beginDateTimestamp: Long
        ): Intent {
            // These keys must match the ones read in createMainContentFragment.
            return Intent(Edmodo.getInstance(), PlannerCalendarActivity::class.java).apply {
                putExtra("group_ids", groupIds)
                putExtra("calendar_default_view_mode", defaultMode)
                putExtra("calendar_select_date_time", beginDateTimestamp)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this, R.drawable.svg_ic_left_arrow_2_black)

        // Clears the default toolbar title so only the custom title view shows text.
        title = ""

        mCalendarSpinnerAdapter = CalendarSpinnerAdapter(this)
        if (savedInstanceState != null) {
            // Restored before onCreateOptionsMenu calls setupCalendarSpinner, so setSelection
            // there uses the saved position.
            mCalendarSpinnerAdapter?.selectedItemPosition =
                savedInstanceState.getInt("position")

            // If createMainContentFragment did not assign the field during this creation, the
            // fragment held by the base class is reused so spinner selections still reach it.
            if (mPlannerContainerTabFragment == null) {
                mPlannerContainerTabFragment =
                    mainContentFragment as? PlannerContainerTabFragment
            }
        }

        // Paired with the unregister call in onDestroy.
        EventBusUtil.register(this)
    }

    override fun createBinding(): PlannerCalendarActivityBinding {
        return PlannerCalendarActivityBinding.inflate(layoutInflater)
    }

    override fun createMainContentFragment(): Fragment {
        return PlannerContainerTabFragment.newInstance(
            intent.getStringExtra("group_ids"),
            intent.getIntExtra("calendar_default_view_mode", 0),
            intent.getLongExtra("calendar_select_date_time", -1),
        ).also {
            mPlannerContainerTabFragment = it
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves 0 when there is no adapter.
        val postion = mCalendarSpinnerAdapter?.selectedItemPosition ?: 0
        outState.putInt("position", postion)
        super.onSaveInstanceState(outState)
    }

    /**
     * Delivered on the main thread because the handler changes a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCalendarTitleChanged(updateCalendarTitleEvent: SubscribeEvent.UpdateCalendarTitle) {
        if (mTvCustomTitle != null) {
            mTvCustomTitle?.text = updateCalendarTitleEvent.title
        } else {
            mSettingCustomTitle = updateCalendarTitleEvent.title
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        mSpinner = findViewById<EdmodoSpinner>(R.id.toolbarSpinner)
        mSpinner?.visibility = View.VISIBLE

        // Makes the dropdown as wide as the screen.
        mSpinner?.setDropDownWidth(UiUtil.getScreenWidth(this))

        mTvCustomTitle = findViewById<AppCompatTextView>(R.id.tvCustomTitle)
        mTvCustomTitle?.visibility = View.VISIBLE
        // Tapping the title opens the spinner dropdown, so the title works as the spinner's
        // visible label.
        mTvCustomTitle?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    mSpinner?.performClick()
                    title = ""
                }
            },
        )

        // Applies a title that was held back, once, then clears it so it is not applied again.
        mSettingCustomTitle?.let {
            mTvCustomTitle?.text = it
            mSettingCustomTitle = null
        }

        setupCalendarSpinner()

        return super.onCreateOptionsMenu(menu)
    }

    private fun setupCalendarSpinner() {
        mSpinner?.adapter = mCalendarSpinnerAdapter
        mSpinner?.setSelection(mCalendarSpinnerAdapter?.selectedItemPosition ?: 0)
        mSpinner?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    // A Spinner can report the position that is already selected, for example
                    // after setSelection. If position 2 was restored, setSelection(2) reports 2,
                    // which matches and is ignored. If the user then picks 1, the adapter is
                    // updated and the fragment switches its tab.
                    if (position != (mCalendarSpinnerAdapter?.selectedItemPosition ?: 0)) {
                        mCalendarSpinnerAdapter?.selectedItemPosition = position
                        // Redraws the rows so anything that depends on selectedItemPosition is
                        // refreshed.
                        mCalendarSpinnerAdapter?.notifyDataSetChanged()
                        mPlannerContainerTabFragment?.switchCalendarTabFragment()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) { }
            }

        mSpinner?.let {
            it.background =
                ContextCompat.getDrawable(this, R.drawable.planner_closed_spinner_background)
        }

        // Switches the background between the open and closed drawables as the dropdown opens and
        // closes.
        mSpinner?.setSpinnerEventsListener(
            object : EdmodoSpinner.OnSpinnerEventsListener {
                override fun onSpinnerOpened() {
                    mSpinner?.let {
                        it.background =
                            ContextCompat.getDrawable(
                                this@PlannerCalendarActivity,
                                R.drawable.planner_open_spinner_background,
                            )
                    }
                }

                override fun onSpinnerClosed() {
                    mSpinner?.let {
                        it.background =
                            ContextCompat.getDrawable(
                                this@PlannerCalendarActivity,
                                R.drawable.planner_closed_spinner_background,
                            )
                    }
                }
            },
        )

        // Changes the spinner's existing layout params in place to a fixed width taken from a
        // dimension resource.
        val layoutParams = mSpinner?.layoutParams

        layoutParams?.width =
            resources.getDimensionPixelOffset(R.dimen.calendar_spinner_width)
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so the bus stops delivering events to this destroyed
        // activity.
        EventBusUtil.unregister(this)
        super.onDestroy()
    }
}

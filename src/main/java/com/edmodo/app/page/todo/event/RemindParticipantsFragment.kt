/*
 * Builds one radio button per entry of MINUTES inside rgReminderOptions and checks the one equal
 * to the minutes in the arguments. Tapping any button ends the activity at once with RESULT_OK and
 * that button's minutes under "reminder_min_before", so there is no confirm step.
 */
package com.edmodo.app.page.todo.event

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.library.core.kotlin.applyArguments
import kotlinx.android.synthetic.main.remind_participants_fragment.*

/**
 * The reminder choices as a single-choice list; a tap returns "reminder_min_before" (minutes, 0 for
 * none) to the event creation screen.
 */
class RemindParticipantsFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.remind_participants_fragment

    override fun getTitle(): String = getString(R.string.reminder)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments count as 0, so "no reminder" is checked; a value not in MINUTES leaves
        // every button unchecked.
        val current = arguments?.getInt("reminder_min_before") ?: 0
        MINUTES.forEach { minutes ->
            val button = RadioButton(requireContext()).apply {
                // The buttons are made at run time, so each needs a generated id for the radio
                // group to track which one is checked.
                id = View.generateViewId()
                text = if (minutes == 0) getString(R.string.no_reminder)
                else getString(R.string.remind_participants_time, minutes)
                isChecked = minutes == current
                setOnClickListener {
                    activity?.run {
                        setResult(Activity.RESULT_OK, Intent().putExtra("reminder_min_before", minutes))
                        finish()
                    }
                }
            }
            rgReminderOptions?.addView(button)
        }
    }

    companion object {
        private val MINUTES = intArrayOf(0, 5, 10, 15, 30, 60)

        fun newInstance(minutesBefore: Int) = RemindParticipantsFragment().applyArguments {
            putInt("reminder_min_before", minutesBefore)
        }
    }
}

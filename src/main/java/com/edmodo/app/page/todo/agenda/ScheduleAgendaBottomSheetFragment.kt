/*
 * The configuration is read from the arguments. The two dates come from the saved state when there
 * is one, otherwise from the configuration. DateTimePickerActivity results replace a date, and
 * setDates shows both. schedule checks the span, calls OneAPI inside withIO within a UI coroutine,
 * posts the result on the event bus with the agenda's previous dates, then closes the sheet and,
 * except for re-schedule, the host activity. A NetworkError only shows a message and leaves the
 * sheet open, so the user can try again.
 */
package com.edmodo.app.page.todo.agenda

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.DateTimePickerActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.bottomsheet.ShowOnResumeBottomSheetDialogFragment
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import java.util.Date

private const val REQUEST_CODE_START = 1701
private const val REQUEST_CODE_END = 1702

/**
 * Picks the time span of an agenda and posts it: an agenda in "edit" or "re-schedule" mode is
 * updated, any other is created in the configured class (see [AgendaConfigurations]). The
 * change is announced with SubscribeEvent.AgendaOpr.
 */
class ScheduleAgendaBottomSheetFragment : ShowOnResumeBottomSheetDialogFragment() {
    private var mConfigurations: AgendaConfigurations? = null
    private var mStartAt: Date? = null
    private var mEndAt: Date? = null

    override fun getLayoutId(): Int = R.layout.schedule_agenda_bottom_sheet_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mConfigurations = arguments?.getParcelable(KEY_CONFIGURATIONS)
        // The saved state is preferred so picked dates survive recreation; without it, the
        // agenda's own dates seed the pickers.
        mStartAt = (savedInstanceState?.getSerializable("start_at") ?: mConfigurations?.startAt) as? Date
        mEndAt = (savedInstanceState?.getSerializable("end_at") ?: mConfigurations?.endAt) as? Date
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.llStartAt).setOnClickListener {
            ActivityUtil.startActivityForResult(this, DateTimePickerActivity.createIntent(mStartAt), REQUEST_CODE_START)
        }
        view.findViewById<View>(R.id.llEndAt).setOnClickListener {
            // With no end date yet, the end picker opens at the start date.
            ActivityUtil.startActivityForResult(this, DateTimePickerActivity.createIntent(mEndAt ?: mStartAt), REQUEST_CODE_END)
        }
        view.findViewById<View>(R.id.btnSchedule).setOnClickListener { schedule() }
        setDates()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled picker leaves both dates unchanged.
        if (resultCode != Activity.RESULT_OK) return
        // A result without a date sets the chosen field to null, and schedule then refuses it.
        val date = data?.getSerializableExtra("date") as? Date
        when (requestCode) {
            REQUEST_CODE_START -> mStartAt = date
            REQUEST_CODE_END -> mEndAt = date
            else -> return super.onActivityResult(requestCode, resultCode, data)
        }
        setDates()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("start_at", mStartAt)
        outState.putSerializable("end_at", mEndAt)
        super.onSaveInstanceState(outState)
    }

    private fun setDates() {
        view?.findViewById<TextView>(R.id.tvStartAt)?.text = DateUtil.getDateTimeString(mStartAt)
        view?.findViewById<TextView>(R.id.tvEndAt)?.text = DateUtil.getDateTimeString(mEndAt)
    }

    private fun schedule() {
        val configurations = mConfigurations ?: return
        val startAt = mStartAt
        val endAt = mEndAt
        // Both dates are required and the end must be strictly later, so equal times such as 3:30
        // PM to 3:30 PM are refused.
        if (startAt == null || endAt == null || !endAt.after(startAt)) {
            ToastUtil.showShort(R.string.end_before_start)
            return
        }
        val old = configurations.agenda
        // An edit or re-schedule without an agenda falls back to creating one.
        val update = old != null && (configurations.mode == "edit" || configurations.mode == "re-schedule")
        launchUI {
            try {
                val agenda = withIO {
                    if (update) {
                        // On update only the dates change; the title and sections are sent as they
                        // are on the configured agenda.
                        OneAPI.getService().updateAgenda(old!!.id, old.title, startAt, endAt, old.agendaSections)
                    } else {
                        // The class id comes from the configuration first, then from the agenda,
                        // else 0.
                        OneAPI.getService().createAgenda(old?.title, configurations.group?.id ?: old?.groupId ?: 0L,
                            startAt, endAt, old?.agendaSections)
                    }
                }
                // The agenda's previous dates go with the event; they are null when there was no
                // agenda.
                EventBusUtil.post(SubscribeEvent.AgendaOpr(
                    if (update) SubscribeEvent.AgendaOpr.AGENDA_UPDATED else SubscribeEvent.AgendaOpr.AGENDA_CREATED,
                    agenda, old?.startAt, old?.endAt))
                // Opened from the agenda composer, the composer is done too.
                if (configurations.mode != "re-schedule") activity?.finish()
                dismiss()
            } catch (e: NetworkError) {
                ToastUtil.showShort(R.string.error_general)
            }
        }
    }

    companion object {
        private const val KEY_CONFIGURATIONS = "configurations"

        @JvmStatic
        fun newInstance(configurations: AgendaConfigurations): ScheduleAgendaBottomSheetFragment =
            ScheduleAgendaBottomSheetFragment().apply {
                arguments = Bundle().apply { putParcelable(KEY_CONFIGURATIONS, configurations) }
            }
    }
}

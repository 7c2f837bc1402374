/*
 * Builds a four-row bottom sheet from TextViews in its layout. newInstance stores whether the
 * agenda is inactive, and onViewCreated reads that flag to show or hide the reschedule row. Each
 * row's click calls one method of the listener passed to setMoreListener and then dismisses the
 * sheet, so a sheet with no listener only closes.
 */
package com.edmodo.app.page.todo.agenda

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.widget.bottomsheet.ShowOnResumeBottomSheetDialogFragment

/**
 * The actions on an agenda of its detail page: edit, copy, reschedule (for an agenda no longer
 * running) and delete. The choice goes to the listener and the sheet closes.
 */
class AgendaMoreBottomSheetFragment : ShowOnResumeBottomSheetDialogFragment() {

    private var listener: OnMoreAttachListener? = null

    override fun getLayoutId(): Int = R.layout.agenda_more_bottom_sheet_fragment

    fun setMoreListener(listener: OnMoreAttachListener?): AgendaMoreBottomSheetFragment = apply { this.listener = listener }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments count as active, so the reschedule row stays hidden.
        val inactive = arguments?.getBoolean(KEY_INACTIVE) ?: false
        option(view, R.id.tvEdit) { onAgendaEdit() }
        option(view, R.id.tvCopy) { onAgendaCopy() }
        option(view, R.id.tvReschedule) { onAgendaReschedule() }.visibility = if (inactive) View.VISIBLE else View.GONE
        option(view, R.id.tvDelete) { onAgendaDelete() }
    }

    /**
     * Takes the listener method as a receiver lambda so all four rows share one click handler, and
     * returns the TextView so the caller can change it further, as the reschedule row does with
     * its visibility.
     */
    private fun option(view: View, id: Int, action: OnMoreAttachListener.() -> Unit): TextView =
        view.findViewById<TextView>(id).apply {
            setOnClickListener {
                listener?.action()
                dismiss()
            }
        }

    interface OnMoreAttachListener {
        fun onAgendaEdit()
        fun onAgendaCopy()
        fun onAgendaReschedule()
        fun onAgendaDelete()
    }

    companion object {
        private const val KEY_INACTIVE = "inactive"

        @JvmStatic
        fun newInstance(context: Context, isInactive: Boolean): AgendaMoreBottomSheetFragment =
            AgendaMoreBottomSheetFragment().apply {
                arguments = Bundle().apply { putBoolean(KEY_INACTIVE, isInactive) }
            }
    }
}

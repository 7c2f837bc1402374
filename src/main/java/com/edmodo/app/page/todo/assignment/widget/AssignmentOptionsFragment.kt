/*
 * Binds two server-backed switches and two action rows from the Assignment passed in the
 * arguments, reporting to a callback set by newInstance. bindSwitch runs each toggle's request on
 * IO inside a UI coroutine tied to this fragment. The callback hears of a switch change only after
 * that request succeeds.
 */
package com.edmodo.app.page.todo.assignment.widget

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.widget.bottomsheet.ShowOnResumeBottomSheetDialogFragment
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * The teacher's options on an assignment: lock it after its due date, show it in the gradebook,
 * edit or delete it. A switch is saved to the server before the callback hears of it, and goes
 * back when the save fails; edit and delete go to the callback and close the sheet.
 */
class AssignmentOptionsFragment : ShowOnResumeBottomSheetDialogFragment() {

    /**
     * Set only by newInstance; every use goes through ?., so with no callback the actions still
     * run but no one is told.
     */
    private var callback: IOptionsCallback? = null

    override fun getLayoutId(): Int = R.layout.fragment_assignment_options

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an assignment argument, the sheet closes at once.
        val assignment = arguments?.getParcelable<Assignment>(ASSIGNMENT) ?: return dismiss()
        bindSwitch(view.findViewById(R.id.switchLockAfterDue), assignment.lockAfterDue,
            { OneAPI.getService().updateAssignmentStatus(assignment.id, lockAfterDue = it) },
            { callback?.lockStatusChange(it) })
        bindSwitch(view.findViewById(R.id.switchViewableInGradebook), assignment.viewableInGradebook,
            { OneAPI.getService().updateAssignmentStatus(assignment.id, viewable = it) },
            { callback?.viewableStatusChange(it) })
        view.findViewById<TextView>(R.id.tvEdit).setOnClickListener {
            callback?.optionEdit()
            // Edit and delete hand off to the callback first, then close the sheet.
            dismiss()
        }
        view.findViewById<TextView>(R.id.tvDelete).setOnClickListener {
            callback?.optionDelete()
            dismiss()
        }
    }

    private fun bindSwitch(button: CompoundButton, checked: Boolean, request: (Boolean) -> Unit, onSaved: (Boolean) -> Unit) {
        // The initial state is set before the listener is attached, so it sends no request.
        button.isChecked = checked
        button.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: CompoundButton, isChecked: Boolean) {
                // Kept so this same listener can be attached again after the switch is reverted.
                val listener = this
                launchUI(this@AssignmentOptionsFragment) {
                    try {
                        // The request runs on IO; onSaved runs only if the request throws nothing.
                        withIO { request(isChecked) }
                        onSaved(isChecked)
                    } catch (e: NetworkError) {
                        NetworkErrorHandler.showToast(e)
                        // Puts the switch back without saving that again.
                        view.setOnCheckedChangeListener(null)
                        // Inverting the tapped value restores the earlier state, so a failed
                        // turn-on leaves the switch off.
                        view.isChecked = !isChecked
                        view.setOnCheckedChangeListener(listener)
                    }
                }
            }
        })
    }

    interface IOptionsCallback {
        fun lockStatusChange(value: Boolean)
        fun viewableStatusChange(value: Boolean)
        fun optionEdit()
        fun optionDelete()
    }

    companion object {
        private const val ASSIGNMENT = "assignment"

        /**
         * The callback is set on the instance itself, not stored in the arguments.
         */
        fun newInstance(assignment: Assignment, callback: IOptionsCallback) = AssignmentOptionsFragment()
            .applyArguments { putParcelable(ASSIGNMENT, assignment) }
            .apply { this.callback = callback }
    }
}

/*
 * Connects the selection dialog to the screen that opened it. One shared instance holds a single
 * listener, the dialog calls a notify method on it, and each notify forwards to that listener or
 * does nothing when none is set.
 */
package com.edmodo.app.page.todo.task

import com.edmodo.app.model.datastructure.planner.GenericClass

class PlannerDialogListenerContainer {
    interface PlannerDialogListener {
        fun onRadioButtonChecked(option: String)

        fun onRadioButtonChecked(
            optionList: ArrayList<String>,
            optionMap: HashMap<String, GenericClass>,
            option: String
        )
    }

    companion object {
        /**
         * Created on the first getInstance call and reused after that.
         */
        private var sInstance: PlannerDialogListenerContainer? = null
        fun getInstance(): PlannerDialogListenerContainer {
            return sInstance ?: PlannerDialogListenerContainer().apply { sInstance = this }
        }
    }

    /**
     * Each setListener call replaces the previous listener, and passing null stops delivery.
     */
    private var mListener: PlannerDialogListener? = null

    fun setListener(listener: PlannerDialogListener?) {
        mListener = listener
    }

    fun notifyRadioButtonChecked(optionList: ArrayList<String>, optionMap: HashMap<String, GenericClass>, option: String) {
        mListener?.onRadioButtonChecked(optionList, optionMap, option)
    }

    fun notifyRadioButtonChecked(option: String) {
        mListener?.onRadioButtonChecked(option)
    }
}

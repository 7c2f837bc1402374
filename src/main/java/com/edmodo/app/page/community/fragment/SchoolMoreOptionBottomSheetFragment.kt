/*
 * Builds four options with fixed ids through the base sheet's factory and keeps only that sheet's
 * arguments, so this subclass is the one that gets shown. setMoreListener turns the id of the
 * picked option back into one of four listener calls.
 */
package com.edmodo.app.page.community.fragment

import android.content.Context
import com.edmodo.androidlibrary.R
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment

/**
 * The other ways to name a school when search did not find it: join one by its code, add one, or
 * say the teacher teaches at home or in higher education.
 */
class SchoolMoreOptionBottomSheetFragment : ListSelectionBottomSheetFragment() {

    interface OnMoreSchoolOptionsListener {
        fun onEnterSchoolCode()
        fun onAddSchool()
        fun onTeacherAtHome()
        fun onTeacherHigherEducation()
    }

    /** Routes the option picked to [listener]; returns this sheet. */
    fun setMoreListener(listener: OnMoreSchoolOptionsListener?): SchoolMoreOptionBottomSheetFragment = apply {
        // The listener is captured now; with a null listener a pick does nothing, and ids other
        // than the four are ignored.
        setListener { option ->
            when (option.id) {
                OPTION_SCHOOL_CODE -> listener?.onEnterSchoolCode()
                OPTION_ADD_SCHOOL -> listener?.onAddSchool()
                OPTION_HOME_SCHOOL -> listener?.onTeacherAtHome()
                OPTION_HIGHER_EDUCATION -> listener?.onTeacherHigherEducation()
            }
        }
    }

    companion object {
        private const val OPTION_SCHOOL_CODE = 0
        private const val OPTION_ADD_SCHOOL = 1
        private const val OPTION_HOME_SCHOOL = 2
        private const val OPTION_HIGHER_EDUCATION = 3

        @JvmStatic
        fun newInstance(context: Context): SchoolMoreOptionBottomSheetFragment = SchoolMoreOptionBottomSheetFragment().apply {
            // The base newInstance builds a throwaway sheet, given a null first argument and the
            // option list, only so its arguments bundle can be copied onto this instance.
            arguments = ListSelectionBottomSheetFragment.newInstance(
                null,
                listOf(
                    BottomSheetOption(OPTION_SCHOOL_CODE, context.getString(R.string.join_school)),
                    BottomSheetOption(OPTION_ADD_SCHOOL, context.getString(R.string.add_school_title)),
                    BottomSheetOption(OPTION_HOME_SCHOOL, context.getString(R.string.home_school)),
                    BottomSheetOption(OPTION_HIGHER_EDUCATION, context.getString(R.string.higher_education))
                )
            ).arguments
        }
    }
}

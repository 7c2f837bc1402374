/*
 * Shows a one-screen summary of new assignment features, with content that depends on whether the
 * user can grade. The grading flag travels through the fragment arguments from newInstance, is
 * read in onCreate, and then picks one of two sets of icons and texts in onViewCreated. While the
 * fragment is resumed, the host's toolbar is hidden. The Continue button or any key press runs
 * onContinueClicked, which writes a role-specific preference flag and then notifies the host
 * activity through Callback.
 */
package com.edmodo.app.page.todo.assignment.instruction

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.OnKeyDownListener
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.orEmpty
import com.edmodo.library.core.kotlin.setOnClickListener

/**
 * Assignment what's new fragment which will show all of assignment new features.
 */
class AssignmentWhatsNewFragment : BaseFragment(), OnKeyDownListener {

    companion object {
        private const val KEY_USER_CAN_GRADE = "user_can_grade"

        /**
         * Create AssignmentWhatsNewFragment instance.
         *
         * @param userCanGrade true if the user can grade the assignment, otherwise false.
         */
        @JvmStatic
        fun newInstance(userCanGrade: Boolean): AssignmentWhatsNewFragment {
            // The flag is stored in the arguments Bundle rather than a field, so onCreate can read
            // it again when the fragment is recreated.
            return AssignmentWhatsNewFragment().applyArguments {
                putBoolean(KEY_USER_CAN_GRADE, userCanGrade)
            }
        }
    }

    /**
     * Callback for actions that are needed on the hosting activity.
     */
    interface Callback {
        /**
         * Callback for when whats new continue button clicked.
         */
        fun onWhatsNewAssignmentContinueClicked()
    }

    /**
     * This stays null when the host activity does not implement Callback; continuing then only
     * writes the preference.
     */
    private var callback: Callback? = null
    private var userCanGrade = false

    override fun getLayoutId(): Int = R.layout.fragment_assignment_whats_new

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as? cast yields null instead of throwing when the host does not implement Callback.
        callback = context as? Callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the key is absent, the flag defaults to false, so the non-grading content is shown.
        userCanGrade = arguments.orEmpty().getBoolean(KEY_USER_CAN_GRADE, false)
    }

    /**
     * The toolbar is hidden again on every resume, and nothing in this class makes it visible
     * again.
     */
    override fun onResume() {
        super.onResume()
        (activity as? BaseActivity<*>)?.baseToolbar?.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This relies on onCreate having already set userCanGrade, which it does because onCreate
        // runs before onViewCreated.
        if (userCanGrade) {
            requireView().findViewById<ImageView>(R.id.ivFirst).setImageResource(R.drawable.svg_ic_comments_dot_badge)
            requireView().findViewById<TextView>(R.id.tvFirstTitle).setText(R.string.comment_notifications)
            requireView().findViewById<TextView>(R.id.tvFirstDesc).setText(R.string.comment_notifications_description)

            requireView().findViewById<ImageView>(R.id.ivSecond).setImageResource(R.drawable.svg_ic_filter_list)
            requireView().findViewById<TextView>(R.id.tvSecondTitle).setText(R.string.filter_and_sort)
            requireView().findViewById<TextView>(R.id.tvSecondDesc).setText(R.string.filter_and_sort_description)

            // Only the third slot's description differs by role; its icon and title keep whatever
            // the layout defines.
            requireView().findViewById<TextView>(R.id.tvThirdDesc).setText(R.string.can_grade_more_features_description)
        } else {
            requireView().findViewById<ImageView>(R.id.ivFirst).setImageResource(R.drawable.svg_ic_formatting)
            requireView().findViewById<TextView>(R.id.tvFirstTitle).setText(R.string.improved_text_editor)
            requireView().findViewById<TextView>(R.id.tvFirstDesc).setText(R.string.submission_formatting_improvement_description)

            requireView().findViewById<ImageView>(R.id.ivSecond).setImageResource(R.drawable.svg_ic_comments_dot_badge)
            requireView().findViewById<TextView>(R.id.tvSecondTitle).setText(R.string.improved_comments_section)
            requireView().findViewById<TextView>(R.id.tvSecondDesc).setText(R.string.submission_comments_improvement_description)

            requireView().findViewById<TextView>(R.id.tvThirdDesc).setText(R.string.submission_more_features_improvement_description)
        }

        requireView().findViewById<Button>(R.id.btnContinue).setOnClickListener(2000) {
            onContinueClicked()
        }
    }

    /**
     * This returns true for every keyCode, so any key press runs the continue path and is reported
     * as handled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        onContinueClicked()
        return true
    }

    private fun onContinueClicked() {
        // Each role writes its own key with the value true; for example, a user who can grade sets
        // SHOW_WHATS_NEW_FOR_NEW_ASSIGNMENT.
        if (userCanGrade) {
            SharedPref.set(SharedPrefKey.SHOW_WHATS_NEW_FOR_NEW_ASSIGNMENT, true)
        } else {
            SharedPref.set(SharedPrefKey.SHOW_SUBMISSION_WHATS_NEW_FOR_NEW_ASSIGNMENT, true)
        }

        // The host is notified only after the preference write, so the stored flag is already set
        // when it reacts.
        callback?.onWhatsNewAssignmentContinueClicked()
    }
}

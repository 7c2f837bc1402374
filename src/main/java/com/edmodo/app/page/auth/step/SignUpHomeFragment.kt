/*
 * Sign-up screen where the user picks teacher, student or parent. Each button sends a tracking
 * event and then passes the matching User type to the host activity. onAttach stores that activity
 * as the listener only when it implements SignUpHomeFragmentListener.
 */
package com.edmodo.app.page.auth.step

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.track.TrackONB
import com.edmodo.app.util.ExceptionLogUtil

class SignUpHomeFragment : BaseFragment() {

    private var mCallback: SignUpHomeFragmentListener? = null

    override fun getLayoutId(): Int = R.layout.signup_home_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Safe call: if the teacher button is absent from the layout, no handler is set.
        requireView().findViewById<Button>(R.id.buttonTeacherSignup)?.setOnClickListener {
            TrackONB.ChooseUserTypeScreenTeacher().send()
            // If the host never implemented the listener, mCallback stays null and a click only
            // sends tracking.
            mCallback?.onSignUpButtonClick(User.TYPE_TEACHER)
        }

        requireView().findViewById<Button>(R.id.buttonStudentSignup).setOnClickListener {
            TrackONB.ChooseUserTypeScreenStudent().send()
            mCallback?.onSignUpButtonClick(User.TYPE_STUDENT)
        }

        requireView().findViewById<Button>(R.id.buttonParentSignup).setOnClickListener {
            TrackONB.ChooseUserTypeScreenParent().send()
            mCallback?.onSignUpButtonClick(User.TYPE_PARENT)
        }

        // Sent on every view creation, so a rebuilt view reports the screen again.
        TrackONB.DisplayUserTypeScreen().send()

        requireView().findViewById<Button>(R.id.buttonParentSignup).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewRegistrationNoticeParents)?.visibility = View.GONE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SignUpHomeFragmentListener) {
            mCallback = context
        } else {
            // Logged rather than thrown, so the fragment still shows without a listener.
            ExceptionLogUtil.log(
                ClassCastException("$context must implement the SignupHomeFragmentListener"))
        }
    }

    protected override fun getTitle(): String {
        val activity = activity as? BaseActivity<*>
        // The logo icon stands in for title text. It is set only when the host is a BaseActivity.
        activity?.setToolbarIcon(R.drawable.ic_edmodo_logo)
        return ""
    }

    interface SignUpHomeFragmentListener {
        fun onSignUpButtonClick(userType: Int)
    }
}

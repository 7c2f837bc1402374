/*
 * Shows the onboarding choice screen and hands the user's pick to the host activity through
 * IntentionPickerListener, which onAttach captures. onViewCreated fills in the greeting title and
 * the "have a code" text with its join link, sends a display tracking event, then starts the A/B
 * test request. That request shows the loading view until it finishes, then sets the collaborate
 * option's visibility. Taps on the set-up and collaborate options go through onClick. The join
 * link opens a dialog whose entered code goes to joinToClass.
 */
package com.edmodo.app.page.auth.step.guidance

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.track.TrackONB
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.widget.EdmodoRadioGroup
import com.edmodo.app.widget.base.TextWatcherAdapter
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * Lets the user choose what to do first.
 */
class IntentionPickerFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set only in onAttach when the host implements the listener; otherwise it stays null and
     * every choice is dropped by the safe calls.
     */
    private var mCallback: IntentionPickerListener? = null

    // check if user has edited input field
    private var mIsGroupCodeEdited = false

    /**
     * Contract the host activity fulfils; each method receives one of the three onboarding
     * choices.
     */
    interface IntentionPickerListener {
        /*
         * Set up a class
         */
        fun createClass()

        /*
         * Join a class with the given group code
         */
        fun joinToClass(groupCode: String)

        /*
         * Collaborate with teachers
         */
        fun collaborateWithTeachers()
    }

    companion object {
        @JvmStatic
        fun newInstance() = IntentionPickerFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IntentionPickerListener) {
            mCallback = context
        } else {
            ExceptionLogUtil.log(ClassCastException(
                "$context must implement the IntentionPickerListener"))
        }
    }

    override fun getLayoutId(): Int = R.layout.intention_picker_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // this.view is the view passed to onViewCreated at this point, so the non-null assertion
        // holds here.
        val navigationRadioGroup = this.view!!
            .findViewById<EdmodoRadioGroup>(R.id.radiogroupGuidance)
        navigationRadioGroup?.setOnItemClickListener(this)

        // Set Headline title
        val username = Session.getCurrentUserFirstName().let {
            // A null or empty first name falls back to the username: for example, a first name of
            // "" gives a title built from the username.
            if (it.isNullOrEmpty()) {
                Session.getCurrentUsername()
            } else {
                it
            }
        }
        val title: TextView? = this.view!!.findViewById(R.id.textviewTitle)
        title?.text = getString(R.string.want_to_do_first, username)

        // set linkified text
        val linkifiedText = LinkifiedText(
            resources.getString(R.string.join_a_class_or_group),
            LinkUtil.COLOR_LINK, true,
            View.OnClickListener { onJoinClassButtonClick() })
        val joinClasses: TextView? = this.view!!.findViewById(R.id.textviewJoinClasses)
        joinClasses?.text = LinkUtil.linkifyString(
            getString(R.string.have_a_code,
                resources.getString(R.string.join_a_class_or_group)),
            linkifiedText)

        // Same TextView as joinClasses; without LinkMovementMethod, taps on the link span would
        // not reach onJoinClassButtonClick.
        val linkMovementMethod: TextView? = this.view!!.findViewById(R.id.textviewJoinClasses)
        linkMovementMethod?.movementMethod = LinkMovementMethod.getInstance()

        // Track Onboarding Choose Intention Page
        TrackONB.DisplayIntentionPicker().send()

        // A/B test that may hide the collaborate-with-teachers option
        requestIntentionPickerABTest()
    }

    private fun requestIntentionPickerABTest() {
        // show loading view
        showLoadingView()
        // The body runs on the UI thread, and only the request moves to IO. The request's return
        // value is ignored, and visibility is read from ABTestUtils afterwards. Only NetworkError
        // is caught, and both handled paths call showNormalView to clear the loading view.
        launchUI(this@IntentionPickerFragment) {
            try {
                withIO {
                    OneAPI.getService().getAbTestByKey(
                        "remove-location-user-interest-onboarding-mobile"
                    )
                }
                view!!.findViewById<ConstraintLayout>(R.id.optionsCollaborateWithTeacher)?.let {
                    it.isGone = ABTestUtils.isRemoveLocationUserInterestOnboardingMobile()
                }
                showNormalView()
            } catch (error: NetworkError) {
                // On a network failure, the collaborate option is hidden whatever the test would
                // have said.
                view!!.findViewById<ConstraintLayout>(R.id.optionsCollaborateWithTeacher)?.visibility = View.GONE
                showNormalView()
            }
        }
    }

    /**
     * Get the title be displayed when this fragment is active
     */
    override fun getTitle(): String {
        (activity as? BaseActivity<*>)?.setToolbarIcon(R.drawable.ic_edmodo_logo)
        (activity as? BaseActivity<*>)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Returns an empty title and, as side effects, sets the logo icon and enables the up arrow
        // on a BaseActivity host.
        return ""
    }

    override fun onClick(view: View?) {
        // Joining is absent here because it is reached through the link in textviewJoinClasses,
        // not through the radio group.
        when (view?.id) {
            R.id.optionsSetupClass -> {
                TrackONB.ChooseIntentionClassBtn().send()
                mCallback?.createClass()
            }
            R.id.optionsCollaborateWithTeacher -> {
                TrackONB.ChooseIntentionT2tBtn().send()
                mCallback?.collaborateWithTeachers()
            }
        }
    }

    private fun onJoinClassButtonClick() {
        // The positive action forwards the raw entered text to joinToClass. The tracking event
        // below is sent right after the dialog is requested.
        AlertDialogFactory.showJoinGroupDialog(
            activity,
            R.string.join_a_class_or_group,
            R.string.group_code,
            { _, _, editTextInput ->
                mCallback?.joinToClass(editTextInput)
            },
            object: TextWatcherAdapter {
                override fun afterTextChanged(s: Editable?) {
                    if (s != null && !mIsGroupCodeEdited && s.isNotEmpty()) {
                        mIsGroupCodeEdited = true
                    }
                }
            }
        )

        // track click event
        TrackONB.ChooseIntentionJoinLink().send()
    }
}

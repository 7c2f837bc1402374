/*
 * Shows the first screen of sign-in, which forwards create account and log in taps to the host
 * through AuthHomeFragmentListener and sends tracking events. The layout depends on whether the
 * app is the classroom app. When debug settings are enabled, tapping the logo opens the debug
 * settings screen and the environment label shows the current environment name. onResume refreshes
 * that label on each return, for example after leaving the debug screen.
 */
package com.edmodo.app.page.auth.step

import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.page.common.debug.DebugSettingsActivity
import com.edmodo.app.track.TrackONB
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.LinkifiedText

class AuthHomeFragment : BaseFragment() {

    /**
     * Null if the host does not implement the listener, so both buttons then do nothing.
     */
    private var mCallback: AuthHomeFragmentListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is AuthHomeFragmentListener) {
            mCallback = context
        } else {
            ExceptionLogUtil.log(
                ClassCastException(
                    "$context must implement the AuthHomeFragmentListener",
                ),
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // In the non-classroom layout the label becomes visible even with debug settings off, but
        // only resetEnvName fills in its text.
        if (!Edmodo.isClassroomApp()) {
            requireView().findViewById<TextView>(R.id.tvEnvName)?.setVisibility(View.VISIBLE)
        }

        initDebugSettings()

        requireView().findViewById<Button>(R.id.buttonCreateAccount)?.setOnClickListener {
            // The tracking event is sent before the host is told.
            TrackONB.ChooseSignUpScreen().send()
            mCallback?.onCreateAccountButtonClick()
        }

        // The same string goes into the formatted sentence and into the link rule, so the rule can
        // find this exact text inside the sentence and make only that part clickable.
        val clickHereToLogin = getString(R.string.click_here_to_log_in)
        requireView().findViewById<TextView>(R.id.buttonLogin)?.setText(
            LinkUtil.linkifyString(
                getString(R.string.already_have_an_account, clickHereToLogin),
                *arrayOf<LinkifiedRule>(
                    LinkifiedText(
                        clickHereToLogin,
                        LinkUtil.COLOR_LINK,
                        true,
                        View.OnClickListener {
                            mCallback?.onLoginButtonClick()
                        },
                    ),
                ),
            ),
        )

        // Taps anywhere on the text, not only on the linked part, also start login. `!!` requires
        // both layouts to contain this view.
        requireView().findViewById<TextView>(R.id.buttonLogin)!!.setOnClickListener {
            mCallback?.onLoginButtonClick()
        }
        // Without LinkMovementMethod the clickable span in the text gets no touch events.
        requireView().findViewById<TextView>(R.id.buttonLogin)?.setMovementMethod(
            LinkMovementMethod.getInstance(),
        )
        TrackONB.DisplaySignupOrLoginScreen().send()
    }

    override fun getLayoutId(): Int {
        // Views that are looked up with `!!` must exist in both layouts.
        return if (Edmodo.isClassroomApp()) {
            R.layout.auth_home_fragment
        } else {
            R.layout.parents_auth_home_fragment
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the environment, which may have changed while the debug settings activity was
        // open.
        resetEnvName()
    }

    override fun getTitle(): String {
        (activity as? BaseActivity<*>)?.setToolbarIcon(0)
        return ""
    }

    /**
     * Does nothing when debug settings are off, so the label keeps whatever text the layout gave
     * it.
     */
    fun resetEnvName() {
        if (AppSettings.current.isDebugSettingEnabled) {
            requireView().findViewById<TextView>(R.id.tvEnvName)?.setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tvEnvName)?.text =
                AppSettings.current.envName
        }
    }

    private fun initDebugSettings() {
        if (AppSettings.current.isDebugSettingEnabled) {
            // Only wired when debug settings are enabled, and the logo view must exist in the
            // layout.
            requireView().findViewById<ImageView>(R.id.imageviewLogo)!!.setOnClickListener {
                ActivityUtil.startActivity(
                    activity,
                    DebugSettingsActivity.createIntent(),
                )
            }

            // Tapping the label refreshes it with the current environment name.
            requireView().findViewById<TextView>(R.id.tvEnvName)?.setOnClickListener {
                resetEnvName()
            }
        }
    }

    interface AuthHomeFragmentListener {

        fun onCreateAccountButtonClick()

        fun onLoginButtonClick()
    }
}

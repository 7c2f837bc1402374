/*
 * Shows the final screen after a phone number is verified, with wording for a parent's phone or
 * the user's own phone chosen by a boolean argument. The Next button reports completion to the
 * host through PhoneVerifySuccessfullyListener. Leaving by going back is blocked: the back button
 * is hidden on resume and whenever it is asked to show, and the back key is consumed. A host that
 * does not implement the listener gets an exception logged instead of thrown, and Next then does
 * nothing.
 */
package com.edmodo.app.page.auth.step

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.OnKeyDownListener
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.orEmpty
import com.edmodo.library.core.kotlin.setOnClickListener

class PhoneVerifySuccessfullyFragment : BaseFragment(), AuthToolbarNavIconSetter, OnKeyDownListener {
    override fun getTitle(): CharSequence = ""

    override fun getLayoutId(): Int = R.layout.fragment_phone_verify_successfully

    private var listener: PhoneVerifySuccessfullyListener? = null
    private var isVerifiedParentPhone = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PhoneVerifySuccessfullyListener) {
            listener = context
        } else {
            // Logged rather than thrown, so the screen still opens, but listener stays null and
            // Next is inert.
            ExceptionLogUtil.log(IllegalArgumentException("$context should implement the PhoneVerifySuccessfullyListener"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments or the key are missing, getBoolean returns false, so the own-phone
        // wording is shown.
        isVerifiedParentPhone = arguments.orEmpty().getBoolean(KEY_VALUE_VERIFIED_PARENT_PHONE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // For example, newInstance(true) shows the parent-phone title and tips, while
        // newInstance(false) shows the own-phone ones.
        if (isVerifiedParentPhone) {
            view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.verify_parent_phone_successfully_title)
            view.findViewById<TextView>(R.id.tvSubTitle).text = getString(R.string.verify_parent_phone_successfully_tips)
        } else {
            view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.verify_phone_successfully_title)
            view.findViewById<TextView>(R.id.tvSubTitle).text = getString(R.string.verify_phone_successfully_tips)
        }

        view.findViewById<ProgressTextButton>(R.id.btnNext).setOnClickListener(2000L) {
            listener?.onPhoneVerifiedCompleted()
        }
    }

    /**
     * Reapplies the logo and hides the back button every time the screen returns to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        (activity as? BaseActivity<*>)?.setToolbarIcon(R.drawable.ic_edmodo_logo)
        (activity as? BaseActivity<*>)?.let { ActivityExtension.hideBackButton(it) }
    }

    /**
     * Any request to show the back button hides it instead, so the toolbar never offers a way back
     * from this screen.
     */
    override fun showBackButton() {
        (activity as? BaseActivity<*>)?.let { ActivityExtension.hideBackButton(it) }
    }

    // Consumes the back key so the user cannot leave this screen with it
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = keyCode == KeyEvent.KEYCODE_BACK

    companion object {
        private const val KEY_VALUE_VERIFIED_PARENT_PHONE = "verified_parent_phone"

        @JvmStatic
        fun newInstance(isVerifiedParentPhone: Boolean) = PhoneVerifySuccessfullyFragment()
            .applyArguments { putBoolean(KEY_VALUE_VERIFIED_PARENT_PHONE, isVerifiedParentPhone) }
    }

    /**
     * The host activity must implement this to move on past the screen.
     */
    interface PhoneVerifySuccessfullyListener {
        fun onPhoneVerifiedCompleted()
    }
}

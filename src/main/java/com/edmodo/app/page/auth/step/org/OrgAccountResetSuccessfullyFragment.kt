/*
 * Shows a "password updated" screen whose Next button passes the next onboarding step, stored in
 * the arguments by newInstance, back to the host. Without a host that implements Callback the
 * button does nothing.
 */
package com.edmodo.app.page.auth.step.org

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.setOnClickListener

/**
 * Tells the user the new password is set; Next goes on to the onboarding step that follows.
 */
class OrgAccountResetSuccessfullyFragment : BaseFragment() {

    interface Callback {
        fun onOrgResetPasswordFlowCompleted(nextStep: String)
    }

    private var callback: Callback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as? Callback
    }

    override fun getLayoutId(): Int = R.layout.fragment_phone_verify_successfully

    override fun getTitle(): CharSequence = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.password_updated)
        view.findViewById<ProgressTextButton>(R.id.btnNext).apply {
            setText(R.string.next)
            setOnClickListener(2000L) {
                // The step is read from the arguments at click time; a missing key is sent as an
                // empty string.
                callback?.onOrgResetPasswordFlowCompleted(requireArguments().getString(KEY_NEXT_STEP).orEmpty())
            }
        }
    }

    companion object {
        private const val KEY_NEXT_STEP = "next_step"

        @JvmStatic
        fun newInstance(nextStep: String): OrgAccountResetSuccessfullyFragment =
            OrgAccountResetSuccessfullyFragment().applyArguments { putString(KEY_NEXT_STEP, nextStep) }
    }
}

/*
 * Shows a fixed "already activated" message with one button whose label and action depend on the
 * from_login argument. The argument is set only through newInstance. The button goes to
 * onOrgFlowInterrupted when the flow was started from login, and to onLoginButtonClick otherwise.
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
 * Tells the user the organisation's account is activated already: a signed-in user goes on into
 * the app, anyone else to the sign-in form.
 */
class OrgAccountAlreadyActivatedFragment : BaseFragment() {

    interface Callback {
        fun onLoginButtonClick()

        /**
         * Used only when the fragment was created with fromLogin true.
         */
        fun onOrgFlowInterrupted()
    }

    /**
     * Null when the host does not implement Callback; the button then does nothing.
     */
    private var callback: Callback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as? Callback
    }

    override fun getLayoutId(): Int = R.layout.fragment_phone_verify_successfully

    override fun getTitle(): CharSequence = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getBoolean gives false when the key is missing, which leads to the sign-in path.
        val fromLogin = requireArguments().getBoolean(KEY_FROM_LOGIN)
        view.findViewById<TextView>(R.id.tvTitle).text = "This account is activated already."
        view.findViewById<ProgressTextButton>(R.id.btnNext).apply {
            // From login the button reads "next" and leaves the flow; otherwise it reads "log in"
            // and opens the sign-in form.
            setText(if (fromLogin) R.string.next else R.string.log_in)
            setOnClickListener(2000L) {
                if (fromLogin) callback?.onOrgFlowInterrupted() else callback?.onLoginButtonClick()
            }
        }
    }

    companion object {
        private const val KEY_FROM_LOGIN = "from_login"

        @JvmStatic
        fun newInstance(fromLogin: Boolean): OrgAccountAlreadyActivatedFragment =
            OrgAccountAlreadyActivatedFragment().applyArguments { putBoolean(KEY_FROM_LOGIN, fromLogin) }
    }
}

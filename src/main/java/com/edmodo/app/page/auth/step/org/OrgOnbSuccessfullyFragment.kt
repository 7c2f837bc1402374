/*
 * Shows the account's email under a "password set" title and signs in on click. The email comes
 * from the OrgOnboarding argument and the password from a second argument, both set by
 * newInstance. The click passes both to the host through onTryToLogin. Nothing is sent to the
 * network from this fragment.
 */
package com.edmodo.app.page.auth.step.org

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.onboarding.OrgOnboarding
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.setOnClickListener

/**
 * Last step of activating an organisation's account: its password is set, and the user signs in
 * with the account's email and that password.
 */
class OrgOnbSuccessfullyFragment : BaseFragment() {

    interface Callback {
        /**
         * username is the account's email from the onboarding argument.
         */
        fun onTryToLogin(username: String, password: String)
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
        val args = requireArguments()
        view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.password_set_and_login_now)
        // Empty when the parcelable or its email is missing.
        view.findViewById<TextView>(R.id.tvSubTitle).text = args.getParcelable<OrgOnboarding>(KEY_ONBOARDING)?.email
        view.findViewById<ProgressTextButton>(R.id.btnNext).apply {
            setText(R.string.login_now)
            setOnClickListener(2000L) {
                // Both values are read from the arguments again at click time; a missing one is
                // passed as an empty string.
                callback?.onTryToLogin(
                    args.getParcelable<OrgOnboarding>(KEY_ONBOARDING)?.email.orEmpty(),
                    args.getString(KEY_PASSWORD).orEmpty(),
                )
            }
        }
    }

    companion object {
        private const val KEY_ONBOARDING = "org_onboarding"
        private const val KEY_PASSWORD = "password"

        @JvmStatic
        fun newInstance(onboarding: OrgOnboarding, newPassword: String): OrgOnbSuccessfullyFragment =
            OrgOnbSuccessfullyFragment().applyArguments {
                putParcelable(KEY_ONBOARDING, onboarding)
                // The password is kept in the arguments Bundle, so it stays with the fragment when
                // it is recreated.
                putString(KEY_PASSWORD, newPassword)
            }
    }
}

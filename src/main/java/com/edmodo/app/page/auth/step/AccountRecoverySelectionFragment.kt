/*
 * Shows the account recovery options for the AccountRecovery passed in through newInstance, with
 * one button for each step string the server listed and every other button hidden. The email
 * option first asks the server to reset the account and reports to the host only if the reply
 * confirms that the password was emailed. The other three options report to the host right away,
 * with the int code documented on the listener. The hosting context must implement
 * AccountRecoverySelectionListener, which onAttach captures, and onCreate must read the arguments
 * before onViewCreated builds the buttons.
 */
package com.edmodo.app.page.auth.step

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.auth.AccountRecovery
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.setSuspendOnClickListener
import com.edmodo.library.core.kotlin.withIO

class AccountRecoverySelectionFragment : BaseFragment() {

    /**
     * Null when the arguments held null; then the step list is empty and every option button is
     * hidden.
     */
    private var mAccountRecovery: AccountRecovery? = null
    /**
     * Stays null when the host does not implement the listener, so every `?.` call below silently
     * does nothing.
     */
    private var mCallback: AccountRecoverySelectionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is AccountRecoverySelectionListener) {
            mCallback = context
        } else {
            // Logs instead of throwing, so the screen still opens even though its buttons cannot
            // reach the host.
            ExceptionLogUtil.log(
                ClassCastException("$context must implement AccountRecoverySelectionListener"),
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads the key written in newInstance; the two strings must match.
        mAccountRecovery = arguments?.getParcelable("account_recovery")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing recovery or missing steps gives an empty list, so all four checks below fail
        // and every button is set to GONE.
        val steps = mAccountRecovery?.steps ?: emptyList()

        // Each option is shown and wired only when its exact step string is present; otherwise it
        // is set to GONE explicitly rather than left as the layout defines it.
        if (steps.contains("email_me_instructions")) {
            requireView().findViewById<Button>(R.id.buttonEmailMe)?.setVisibility(View.VISIBLE)
            requireView().findViewById<Button>(R.id.buttonEmailMe)?.setSuspendOnClickListener {
                // Sends the recovery id (possibly null) and the same step string to the reset
                // endpoint.
                val studentResponse = withIO {
                    OneAPI.service.resetAccountRecovery(
                        mAccountRecovery?.id,
                        "email_me_instructions",
                    )
                }

                // Only an explicit true continues. A false flag or a null response shows the
                // generic error toast and leaves the user on this screen.
                if (studentResponse?.isPasswordEmailedToStudent == true) {
                    // 0 is the email code listed on the listener.
                    mCallback?.onAccountRecoverySelected(
                        0,
                        mAccountRecovery,
                    )
                } else {
                    ToastUtil.showShort(R.string.error_general)
                }
            }
        } else {
            requireView().findViewById<Button>(R.id.buttonEmailMe)?.setVisibility(View.GONE)
        }

        if (steps.contains("text_me_instructions")) {
            requireView().findViewById<Button>(R.id.buttonTextMe)?.setVisibility(View.VISIBLE)
            // Unlike email, this option makes no network call here, and the host handles the rest.
            requireView().findViewById<Button>(R.id.buttonTextMe)?.setOnClickListener {
                mCallback?.onAccountRecoverySelected(
                    1,
                    mAccountRecovery,
                )
            }
        } else {
            requireView().findViewById<Button>(R.id.buttonTextMe)?.setVisibility(View.GONE)
        }

        if (steps.contains("contact_my_teacher")) {
            requireView().findViewById<Button>(R.id.buttonContactTeacher)
                ?.setVisibility(View.VISIBLE)
            requireView().findViewById<Button>(R.id.buttonContactTeacher)?.setOnClickListener {
                mCallback?.onAccountRecoverySelected(
                    2,
                    mAccountRecovery,
                )
            }
        } else {
            requireView().findViewById<Button>(R.id.buttonContactTeacher)
                ?.setVisibility(View.GONE)
        }

        if (steps.contains("contact_my_parent")) {
            requireView().findViewById<Button>(R.id.buttonContactParent)?.setVisibility(View.VISIBLE)
            requireView().findViewById<Button>(R.id.buttonContactParent)?.setOnClickListener {
                mCallback?.onAccountRecoverySelected(
                    3,
                    mAccountRecovery,
                )
            }
        } else {
            requireView().findViewById<Button>(R.id.buttonContactParent)?.setVisibility(View.GONE)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.account_recovery_selection_fragment
    }

    /**
     * Clears the toolbar icon when the host is a BaseActivity; any other host skips this.
     */
    override fun getTitle(): String {
        (activity as? BaseActivity<*>)?.setToolbarIcon(0)
        return getString(R.string.account_recovery)
    }

    interface AccountRecoverySelectionListener {

        // type: 0 = email me, 1 = text me, 2 = contact teacher, 3 = contact parent
        fun onAccountRecoverySelected(
            type: Int,
            accountRecovery: AccountRecovery?,
        )
    }

    companion object {

        @JvmStatic
        fun newInstance(accountRecovery: AccountRecovery?): AccountRecoverySelectionFragment {
            // Uses the key that onCreate reads back.
            return AccountRecoverySelectionFragment().applyArguments {
                putParcelable("account_recovery", accountRecovery)
            }
        }
    }
}

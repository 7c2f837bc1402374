/*
 * Shows one school (icon, name, location and an optional self-join warning) and, on confirm, sets
 * it as the user's profile school over the network before telling the host activity. In onCreate,
 * mSchool and fromPage are read from the saved state or the arguments, and onViewCreated and
 * updateSchoolId read them afterwards. The host activity is captured as the listener in onAttach.
 * A confirm tap starts a coroutine that does the network calls on the IO dispatcher, may show a
 * dialog, and then calls back. Network failures become toasts, and the wait indicator is hidden at
 * the end either way.
 */
package com.edmodo.app.page.community

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.School
import com.edmodo.app.model.isFromHomePage
import com.edmodo.app.model.isSchoolJoinedOrPending
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.updateProfileSchoolById
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.util.NetworkErrorUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import java.net.HttpURLConnection

class ConfirmSchoolFragment : BaseFragment() {

    /**
     * When this is null, the views keep their layout defaults and the confirm button does nothing.
     */
    private var mSchool: School? = null
    private var fromPage: String? = null
    /**
     * Set only when the attaching context implements the listener; otherwise it stays null and a
     * confirmation ends without notifying anyone.
     */
    private var mCallback: ConfirmSchoolFragmentListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is ConfirmSchoolFragmentListener) {
            mCallback = context
        } else {
            // The error is logged rather than thrown, so a host without the interface still shows
            // the fragment.
            ExceptionLogUtil.log(ClassCastException("$context must implement the ConfirmSchoolFragmentListener"))
        }
        DeviceUtil.setVirtualKeyboardAlwaysHidden(activity)
    }

    override fun getLayoutId(): Int = R.layout.confirm_school_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every school-dependent view update is skipped when no school was passed in.
        mSchool?.let { school ->
            if (school.isEnterprise) {
                this.view!!.findViewById<ImageView>(R.id.imageviewSchool)?.setImageResource(R.drawable.ic_enterprise_icon_large);
            } else {
                this.view!!.findViewById<ImageView>(R.id.imageviewSchool)?.setImageResource(R.drawable.ic_non_enterprise_icon_large)
            }

            if (!school.name.isNullOrEmpty()) {
                this.view!!.findViewById<TextView>(R.id.textviewSchoolName)?.text = school.name
            }

            // The location row is removed with GONE when schoolInfo is empty, so it takes no space
            // instead of showing a blank line.
            if (school.schoolInfo.isNotEmpty()) {
                this.view!!.findViewById<TextView>(R.id.textviewLocation)?.text = school.schoolInfo
                this.view!!.findViewById<TextView>(R.id.textviewLocation)?.visibility = View.VISIBLE
            } else {
                this.view!!.findViewById<TextView>(R.id.textviewLocation)?.visibility = View.GONE
            }

            // The warning shows only when the user did not come from the home page and the
            // self-join A/B flag is on.
            if (!isFromHomePage(fromPage) && ABTestUtils.isSelfJoinSchoolEnable()) {
                this.view!!.findViewById<LinearLayout>(R.id.layoutWarn)?.visibility = View.VISIBLE

                val strDetail = getString(R.string.self_join_warn_details)
                val strLink = getString(R.string.learn_more_lowercase)
                val moreLink = LinkifiedText(strLink, LinkUtil.COLOR_LINK_CORE_BLUE, false, View.OnClickListener { _ ->
                    ActivityUtil.startActivity(this, EdmodoWebViewActivity.createIntent(getString(R.string.learn_more), AppSettings.current.helpCenterPath, null))
                })
                // The detail text and the link label are joined with one space and passed to
                // linkifyString along with moreLink. Its result becomes the tips text.
                val spannableStr: Spannable? = LinkUtil.linkifyString("$strDetail $strLink", moreLink)
                this.view!!.findViewById<TextView>(R.id.textviewEnterpriseTips)?.text = spannableStr
                // Without LinkMovementMethod, the clickable span in the tips text would not
                // receive taps.
                this.view!!.findViewById<TextView>(R.id.textviewEnterpriseTips)?.movementMethod = LinkMovementMethod.getInstance()
                this.view!!.findViewById<TextView>(R.id.textviewEnterpriseTips)?.visibility = View.VISIBLE
            } else {
                this.view!!.findViewById<LinearLayout>(R.id.layoutWarn)?.visibility = View.GONE
            }
        }

        val buttonConfirm = this.view!!.findViewById<Button>(R.id.buttonConfirm);
        buttonConfirm?.setOnClickListener {
            updateSchoolId()
        }

        // The same button reads "change school" if the user already has a joined or pending
        // school, and "join school" otherwise.
        if (isSchoolJoinedOrPending()) {
            this.view!!.findViewById<Button>(R.id.buttonConfirm)?.setText(R.string.change_school_title)
        } else {
            this.view!!.findViewById<Button>(R.id.buttonConfirm)?.setText(R.string.join_school)
        }
    }

    override fun getTitle(): String? {
        return getString(R.string.confirm_school_title)
    }

    override fun onResume() {
        super.onResume()
        DeviceUtil.hideVirtualKeyboard(activity, view)
    }

    interface ConfirmSchoolFragmentListener {
        fun onSchoolConfirmed()
    }

    companion object {
        /**
         * The keys "school" and "from_page" must match the ones read in onCreate and written in
         * onSaveInstanceState.
         */
        @JvmStatic fun newInstance(school: School?, fromPage: String?): ConfirmSchoolFragment {
            return ConfirmSchoolFragment().applyArguments {
                putParcelable("school", school)
                putString("from_page", fromPage)
            }
        }
    }

    private fun updateSchoolId() {
        // Returns without any network call when no school is set.
        val school = mSchool ?: return

        launchUI {
            try {
                this@ConfirmSchoolFragment.showWaitIndicator(true)

                // The profile update runs first. A NetworkError here skips everything below and
                // goes to the outer catch.
                withIO {
                    OneAPI.getService().updateProfileSchoolById(schoolId = school.id)
                }
                // A failed school-info refresh is swallowed, so a successful update still goes on
                // to the dialog or the callback.
                try {
                    withIO {
                        OneAPI.getService().getUserSchoolInfo(Session.getCurrentUserId())
                    }
                } catch (e: NetworkError) {

                }
                // stop showing the account created with school prompt dialog
                if (isFromHomePage(fromPage)) {
                    SharedPref.set(SharedPrefKey.ACCOUNT_CREATED_WITH_SCHOOL_PROMPT_DIALOG, true)
                }

                // if the new school is the pending enterprise, show the school requested dialog
                if (ABTestUtils.isSelfJoinSchoolEnable() && Session.isCurrentUserPendingSchoolEnterprise() && school.id == Session.getCurrentUserPendingSchoolId()) {
                    var title: String
                    // The dialog title is the pending enterprise name when it is present, then the
                    // school name, and an empty string if both are missing.
                    if (!Session.getCurrentUserPendingEnterpriseName().isNullOrEmpty()) {
                        title = Session.getCurrentUserPendingEnterpriseName().orEmpty()
                    } else {
                        title = school.name ?: ""
                    }
                    // Both dialog buttons cancel the dialog and notify the listener. The second
                    // one also opens the help center page first.
                    AlertDialogFactory.showSchoolRequestedDialog(
                            activity,
                            title,
                            { dialogInterface, i ->
                                dialogInterface.cancel()
                                confirmSchoolCallback()
                            },
                            { dialogInterface, i ->
                                dialogInterface.cancel()
                                ActivityUtil.startActivity(activity, EdmodoWebViewActivity.createIntent(getString(R.string.learn_more), AppSettings.current.helpCenterPath, null))
                                confirmSchoolCallback()
                            }
                    )
                } else {
                    confirmSchoolCallback()
                }

            } catch (e: NetworkError) {
                LogUtil.e(e) { "Unable to confirm school." }

                // A 403 response whose error list contains the organisation message shows the "not
                // allowed by organisation" toast. Any other 403, and any other status, shows the
                // generic update-failed toast.
                if (e.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    val errors = NetworkErrorUtil.getErrors(e)
                    if (!errors.isNullOrEmpty() && errors.contains(getString(R.string.error_confirm_school_with_org))) {
                        ToastUtil.showShort(R.string.switch_school_not_allow_by_org)
                    } else {
                        ToastUtil.showShort(R.string.error_update_school_id)
                    }
                }else{
                    ToastUtil.showShort(R.string.error_update_school_id)
                }
            } finally {
                // Runs on success, on a handled NetworkError and on any other exception. On the
                // dialog path it runs once the dialog has been shown, not after the user dismisses
                // it.
                this@ConfirmSchoolFragment.hideWaitIndicator()
            }
        }
    }

    private fun confirmSchoolCallback() {
        mCallback?.onSchoolConfirmed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes priority over the arguments, so values restored after recreation win.
        // If both are null, the fields stay null.
        val bundle = savedInstanceState ?: arguments
        if (bundle != null) {
            mSchool = bundle.getParcelable("school")
            fromPage = bundle.getString("from_page")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes the same keys that onCreate reads, so the school and origin page survive
        // recreation.
        outState.putParcelable("school", mSchool)
        outState.putString("from_page", fromPage)
        super.onSaveInstanceState(outState)
    }
}

/*
 * Shows a prompt where the user types a school code, looks the school up, and opens
 * ConfirmSchoolActivity for it. Each edit re-checks that the field is not empty, which switches
 * the submit button and the error tip through setErrorTipState. Submitting fetches the school on
 * the IO dispatcher and returns to the UI to show the error state or to dismiss and navigate. A
 * separate link handles users without a code by notifying the listener. fromPage comes from the
 * arguments set by newInstance and is written back on save, and it decides both the tracking flag
 * and how the next screen is started.
 */
package com.edmodo.app.page.common

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ShowOnResumeDialogFragment
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.School
import com.edmodo.app.model.isFromHomePage
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.community.ConfirmSchoolActivity
import com.edmodo.app.track.TrackNewRegistration
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.AntiShakeClickListener
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class JoinSchoolDialog : ShowOnResumeDialogFragment() {

    private var fromPage: String? = null
    private var btnSubmit: ProgressTextButton? = null
    private var etSchoolCode: AppCompatEditText? = null
    private var tvErrorTip: AppCompatTextView? = null

    var listener: JoinSchoolDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Arguments are read first, and the saved bundle is the fallback when they hold no value.
        fromPage = arguments?.getString(EXTRA_FROM_PAGE) ?: savedInstanceState?.getString(EXTRA_FROM_PAGE)

        val inflater = LayoutInflater.from(context);
        val view = inflater.inflate(R.layout.dialog_join_school, null)
        val dialogBuilder = AlertDialog.Builder(
            context as Context,
            R.style.EdmodoAlertDialog_Prompt
        )

        dialogBuilder.setView(view)
        setCancelable(true)

        btnSubmit = view.findViewById(R.id.btnSubmit)
        tvErrorTip = view.findViewById(R.id.tvErrorTip)
        etSchoolCode = view.findViewById(R.id.etSchoolCode)
        etSchoolCode?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The return value is ignored: this runs only to refresh the button and tip. Any
                // non-empty text restores the VALID styling, so typing after a failed lookup
                // clears the red error at once.
                isSchoolCodeValid(s)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        view.findViewById<AppCompatTextView>(R.id.tvJoinSchool).setOnClickListener(AntiShakeClickListener(2000L) {
            if (isFromHomePage(fromPage)) {//首页来的，才记上报
                SharedPref.set(
                    SharedPrefKey.ACCOUNT_CREATED_WITH_SCHOOL_PROMPT_DIALOG,
                    true
                )
            }
            TrackNewRegistration.NoSchoolCodeLink().send()
            listener?.onHaveNotSchoolCodeClick()
            dismiss()
        })

        view.findViewById<AppCompatImageView>(R.id.ivCancel).setOnClickListener { dismiss() }

        // No text-change callback fires for the field's starting content, so the button's first
        // enabled state is set here by hand.
        btnSubmit?.setEnabled(!TextUtils.isEmpty(etSchoolCode?.getText()));
        btnSubmit?.setOnClickListener {
            modifiedSchoolCode()
        }
        val dialog = dialogBuilder.create()
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    /**
     * The code is checked again on submit because that check also refreshes the tip state. Any
     * exception from the lookup is logged and turned into null, so a network failure and an
     * unknown code both end in the INVALID state. The progress indicator is only switched off on
     * failure, because success dismisses the dialog.
     */
    private fun modifiedSchoolCode() {
        launchUI {
            DeviceUtil.hideVirtualKeyboard(activity, etSchoolCode)

            btnSubmit?.showProgressIndicator(true)
            val code = etSchoolCode?.getText()?.toString() ?: ""
            if (isSchoolCodeValid(code)) {
                val school = withIO {
                    try {
                        OneAPI.getService().getSchoolByCode(code);
                    } catch (e: Exception) {
                        LogUtil.e(e) { "Could not fetch the school by School Code: $code" }
                        null
                    }
                }
                if (school != null) {
                    setErrorTipState(VALID);
                    doModifiedSchoolCode(school)
                } else {
                    btnSubmit?.showProgressIndicator(false)
                    setErrorTipState(INVALID);
                }
            } else {
                btnSubmit?.showProgressIndicator(false)
            }
        }
    }

    private fun doModifiedSchoolCode(school: School) {
        TrackNewRegistration.InputSchoolCode().send();
        dismiss();
        // The dialog is dismissed before navigating. From the home page the fragment starts the
        // screen with no result expected. Otherwise the hosting activity starts it for
        // Code.SCHOOL_CONFIRM, so the result goes to that activity.
        runOnActivity { activity: FragmentActivity ->
            if (isFromHomePage(fromPage)) {//首页来的，才用startActivity
                ActivityUtil.startActivity(
                    this,
                    ConfirmSchoolActivity.createIntent(
                        school,
                        fromPage
                    )
                )
            } else {
                ActivityUtil.startActivityForResult(
                    activity,
                    ConfirmSchoolActivity.createIntent(
                        school,
                        fromPage
                    ), Code.SCHOOL_CONFIRM
                )
            }
        }
    }


    override fun onDestroyView() {
        // The listener is cleared here and is not saved with the state, so a host must set it
        // again after the dialog is recreated.
        listener = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(EXTRA_FROM_PAGE, fromPage)
        super.onSaveInstanceState(outState)
    }

    private fun isSchoolCodeValid(text: CharSequence?): Boolean {
        val isValid = !TextUtils.isEmpty(text)
        if (isValid) setErrorTipState(VALID) else setErrorTipState(EMPTY)
        return isValid
    }

    /**
     * The three constants act only as labels for this switch, and any other value changes nothing.
     */
    private fun setErrorTipState(tipState: Int) {
        when (tipState) {
            VALID -> {
                btnSubmit?.setEnabled(true)
                etSchoolCode?.setTextColor(Edmodo.getColorById(R.color.core_blue))
                tvErrorTip?.setVisibility(View.GONE)
                tvErrorTip?.setText("")
            }
            // EMPTY only disables the button, so a red error left by an earlier failed lookup
            // stays in place until text is entered.
            EMPTY -> btnSubmit?.setEnabled(false)
            INVALID -> {
                btnSubmit?.setEnabled(false)
                etSchoolCode?.setTextColor(Edmodo.getColorById(R.color.core_red_deep_dark))
                tvErrorTip?.setVisibility(View.VISIBLE)
                tvErrorTip?.setText(R.string.invalid_inputted_school_code)
            }
        }
    }

    interface JoinSchoolDialogListener {
        fun onHaveNotSchoolCodeClick()
    }


    companion object {
        private const val EXTRA_FROM_PAGE = "from_page"
        private const val VALID = 4
        private const val EMPTY = 20
        private const val INVALID = 36

        @JvmStatic
        fun newInstance(fromPage: String?): JoinSchoolDialog {
            val args = Bundle()
            args.putString(EXTRA_FROM_PAGE, fromPage)
            val dialog = JoinSchoolDialog()
            dialog.arguments = args
            return dialog
        }

    }

}

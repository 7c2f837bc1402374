/*
 * Asks for a class and school code and, when the country's AgeVerification gives a positive
 * minimum age, a yes/no age question. newInstance stores the SSO flag, country and age rule as
 * arguments. Next packs the trimmed codes, the answer and the country into one callback. The
 * answer is null when the question was not asked. When the question shows, Next is enabled only
 * after a radio button is checked.
 */
package com.edmodo.app.page.auth.step.student

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.authentication.AgeVerification
import com.edmodo.app.model.datastructure.profile.Country
import com.edmodo.library.core.kotlin.applyArguments

/**
 * First sign-up step of a student: the class or school code to join with and, where the country
 * sets a minimum age, whether the student is that old. The host checks the codes and opens the
 * form that fits the answer.
 */
class EssentialInfoCollectFragment : BaseFragment() {

    /**
     * Implemented by the host activity, which receives the answers as collected; no code is
     * checked here.
     */
    interface Callback {
        /**
         * ageOver is null when the age was not asked (isAskAgeOver false).
         */
        fun onEssentialInfoCollected(
            isAskAgeOver: Boolean,
            isSSOEnabled: Boolean,
            classCode: String?,
            schoolCode: String?,
            ageOver: Boolean?,
            country: Country?,
        )
    }

    /**
     * Null when the host does not implement Callback; Next then does nothing.
     */
    private var callback: Callback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as? Callback
    }

    override fun getLayoutId(): Int = R.layout.fragment_essential_info_collect

    override fun getTitle(): CharSequence = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // A missing AgeVerification or null minimumAge counts as 0, so no question; with 13 the
        // question reads "Are you 13 or older?" and is shown.
        val minimumAge = args.getParcelable<AgeVerification>(KEY_AGE_VERIFICATION)?.minimumAge ?: 0
        val isAskAgeOver = minimumAge > 0
        val rgAgeOver = view.findViewById<RadioGroup>(R.id.rgAgeOver)
        val buttonNext = view.findViewById<Button>(R.id.buttonNext)
        rgAgeOver.visibility = if (isAskAgeOver) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tvAgeQuestion).apply {
            // The question's label follows the radio group, so both show or hide together.
            visibility = rgAgeOver.visibility
            text = "Are you $minimumAge or older?"
        }
        // Without the age question the codes alone are asked; with it, an answer is needed too.
        buttonNext.isEnabled = !isAskAgeOver
        // Any check enables Next, and nothing turns it off again.
        rgAgeOver.setOnCheckedChangeListener { _, _ -> buttonNext.isEnabled = true }
        buttonNext.setOnClickListener {
            callback?.onEssentialInfoCollected(
                isAskAgeOver,
                args.getBoolean(KEY_SSO_ENABLED, true),
                view.findViewById<EditText>(R.id.etClassCode).text?.toString()?.trim(),
                view.findViewById<EditText>(R.id.etSchoolCode).text?.toString()?.trim(),
                if (isAskAgeOver) view.findViewById<RadioButton>(R.id.rbAgeOverYes).isChecked else null,
                args.getParcelable(KEY_COUNTRY),
            )
        }
    }

    companion object {
        private const val KEY_SSO_ENABLED = "sso_enabled"
        private const val KEY_COUNTRY = "country"
        private const val KEY_AGE_VERIFICATION = "age_verification"

        @JvmStatic
        fun newInstance(isSSOEnabled: Boolean, country: Country, ageVerification: AgeVerification?): EssentialInfoCollectFragment =
            EssentialInfoCollectFragment().applyArguments {
                putBoolean(KEY_SSO_ENABLED, isSSOEnabled)
                putParcelable(KEY_COUNTRY, country)
                putParcelable(KEY_AGE_VERIFICATION, ageVerification)
            }
    }
}

/*
 * Lists countries with the device's country pinned first. On a tap it reports the chosen country
 * to the host activity, together with the user type from the arguments, whether SSO sign-up is
 * offered and, for students, an age rule. CountryCodeHelper supplies the device country and the
 * full list. CountryCodeAdapter renders them without dialling codes and calls back into
 * onCountryItemClick.
 */
package com.edmodo.app.page.auth.step

import android.content.Context
import android.os.Bundle
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.authentication.AgeVerification
import com.edmodo.app.model.datastructure.profile.Country
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.auth.countrycode.CountryCodeAdapter
import com.edmodo.app.page.auth.countrycode.CountryCodeHelper
import com.edmodo.app.page.auth.countrycode.CountryItemViewHolder
import com.edmodo.app.util.DeviceUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.ui.uitableview.EdmUITableView

/**
 * Sign-up step where the new user picks the country or region they live in, the device's own
 * first; the host then opens the form of the user type the step was opened for.
 */
class SelectCountryFragment : BaseFragment(), CountryItemViewHolder.OnCountryItemClickListener {

    interface Callback {
        /**
         * isSSOEnabled: the form offers Google and Microsoft sign-up; ageVerification: the age
         * rule a student signs up under, null for other user types.
         */
        fun onCountrySelected(isSSOEnabled: Boolean, userType: Int, country: Country, ageVerification: AgeVerification?)
    }

    private var callback: Callback? = null
    /**
     * Lazy, so the helper and the adapter are created on first use and then kept for the fragment
     * instance's lifetime, including across view recreation.
     */
    private val countryCodeHelper by lazy { CountryCodeHelper() }
    private val adapter by lazy { CountryCodeAdapter(this) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host does not implement Callback, in which case taps report nothing.
        callback = context as? Callback
    }

    override fun getLayoutId(): Int = R.layout.fragment_select_country

    override fun getTitle(): CharSequence = getString(R.string.txt_select_country)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val deviceCountry = countryCodeHelper.getDeviceCountry()
        adapter.showCountryCode = false
        // Entries equal to the device country are filtered from the rest before it is put in
        // front, so it is not listed twice.
        adapter.list = listOf(deviceCountry) + countryCodeHelper.getAllCountries().filter { it != deviceCountry }
        view.findViewById<EdmUITableView>(R.id.uiTableView).adapter = adapter
    }

    override fun onCountryItemClick(country: Country) {
        // Missing arguments fall back to user type 0.
        val userType = arguments?.getInt(KEY_USER_TYPE) ?: 0
        // Google and Microsoft sign-up need Google's services, which Kindle devices lack.
        callback?.onCountrySelected(
            !DeviceUtil.isAmazonKindle(),
            userType,
            country,
            if (userType == User.TYPE_STUDENT) AgeVerification(STUDENT_MINIMUM_AGE) else null,
        )
    }

    companion object {
        private const val KEY_USER_TYPE = "user_type"

        /** Below this age a student needs a parent's consent to sign up. */
        private const val STUDENT_MINIMUM_AGE = 13

        /**
         * The user type is the only argument; it later decides whether an age rule is attached.
         */
        @JvmStatic
        fun newInstance(userType: Int): SelectCountryFragment =
            SelectCountryFragment().applyArguments { putInt(KEY_USER_TYPE, userType) }
    }
}

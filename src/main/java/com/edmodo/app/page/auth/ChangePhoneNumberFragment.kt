/*
 * Lets the user replace either their primary phone number or a verified parent phone number,
 * depending on a boolean fragment argument. When the view is created it picks a country from the
 * session's stored country code or the device country. It then loads the current number from
 * Session on the IO dispatcher and shows it without its dial code. Typing updates the phoneNumber
 * field, and a country picker activity returns a new country through onActivityResult. Submitting
 * validates the input and skips the request when nothing changed; otherwise it calls the matching
 * OneAPI endpoint, stores the response in Session and finishes with a result code.
 */
package com.edmodo.app.page.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.setResult
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.profile.Country
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.auth.CountryCodePickerActivity
import com.edmodo.app.page.auth.countrycode.CountryCodeHelper
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.orEmpty
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.withIO
import java.net.HttpURLConnection
import kotlinx.android.synthetic.main.fragment_change_phone_number.*

/**
 * Page support to change phone number.
 */
class ChangePhoneNumberFragment : BaseFragment() {

    companion object {
        /**
         * The argument key written here must match the one read in onCreate.
         */
        fun newInstance(isVerifiedParentPhone: Boolean): ChangePhoneNumberFragment {
            return ChangePhoneNumberFragment().applyArguments {
                putBoolean("verified_parent_phone", isVerifiedParentPhone)
            }
        }
    }

    // The setter also writes the label, e.g. a country's name and its dialCodeWithPlus separated
    // by a space, and null clears it. It touches tvCountryCode, so it is only assigned once the
    // view exists.
    internal var country: Country? = null
        private set(value) {
            field = value
            val value = value?.let { "${it.name} ${it.dialCodeWithPlus}" }.orEmpty()
            tvCountryCode.text = value
        }

    // Holds the local part of the number without the dial code, kept in step by the text watcher
    // and setPhoneNumber.
    private var phoneNumber: String? = null
    internal var isVerifiedParentPhone: Boolean = false
    private val countryCodeHelper by lazy { CountryCodeHelper() }

    override fun getLayoutId(): Int = R.layout.fragment_change_phone_number

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments give an empty bundle, so the flag defaults to false.
        isVerifiedParentPhone = arguments.orEmpty().getBoolean("verified_parent_phone")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null or empty stored country code falls back to the device country.
        val countryAbbreviation = if (isVerifiedParentPhone) {
            Session.getCurrentUserParentPhoneCountryCode()
        } else {
            Session.getCurrentUserPrimaryPhoneNumberCountryCode()
        }.takeUnless { it.isNullOrEmpty() } ?: DeviceUtil.getCountry()

        country = countryCodeHelper.getCountryByAbbreviation(countryAbbreviation)
        // This runs after country is set, so setPhoneNumber can strip that country's prefix from
        // the stored number.
        launchUI {
            val phoneNumber = withIO {
                getOriginPhoneNumber()
            }
            setPhoneNumber(phoneNumber)
        }

        tvCountryCode.setOnClickListener(2000) {
            // The chosen country comes back in onActivityResult under the same request code.
            startActivityForResult(Intent(it.context, CountryCodePickerActivity::class.java), Code.PROFILE_SELECT_COUNTRY_CODE)
        }

        etPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Null text is stored as an empty string, which modifyPhoneNumber rejects as
                // invalid.
                phoneNumber = s?.toString().orEmpty()
            }
        })

        btnChangePhone.setOnClickListener(2000) {
            modifyPhoneNumber()
        }

        tvCancel.setOnClickListener(2000) {
            DeviceUtil.hideVirtualKeyboard(activity)
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Code.PROFILE_SELECT_COUNTRY_CODE -> {
                // A cancelled pick or missing data keeps the previous country.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    country = data.getParcelableExtra("country_code")
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    internal fun setPhoneNumber(phoneNumber: String?) {
        // With no dial code the stored number is shown as is. Otherwise, e.g., "+15551234567" with
        // dialCodeWithPlus "+1" becomes "5551234567".
        this.phoneNumber = if (country?.dialCodeWithPlus.isNullOrEmpty()) {
            phoneNumber
        } else {
            phoneNumber?.replace(country?.dialCodeWithPlus.toString(), "")
        }
        // The safe call skips the update when the synthetic view is null.
        etPhoneNumber?.setText(this.phoneNumber)
    }

    private fun modifyPhoneNumber() {
        launchUI {
            try {
                DeviceUtil.hideVirtualKeyboard(activity)
                val originPhoneNumber = withIO { getOriginPhoneNumber() }
                if (phoneNumber.isNullOrEmpty()) {
                    ToastUtil.showShort(R.string.invalid_phone_number)
                    return@launchUI
                }

                // The local copy lets the null check smart-cast, since the property has a custom
                // setter.
                val country = country
                if (country == null) {
                    ToastUtil.showShort(R.string.select_country_or_region)
                    return@launchUI
                }

                if (country.dialCode.isNullOrEmpty()) {
                    ToastUtil.showShort(R.string.select_country_or_region)
                    return@launchUI
                }

                // The request body uses dialCode, while the comparison below uses
                // dialCodeWithPlus, the same form setPhoneNumber strips from the stored number.
                val phone = "${country.dialCode}$phoneNumber"

                // An unchanged number closes the page as cancelled without any network call.
                if (originPhoneNumber == "${country.dialCodeWithPlus}$phoneNumber") {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                    return@launchUI
                }

                // The indicator is hidden again after the request succeeds or in the NetworkError
                // handler.
                showWaitIndicator(false)
                withIO {
                    // The response is written back into the session, where the verify page reads
                    // the number.
                    if (isVerifiedParentPhone) {
                        OneAPI.getService().updateParentPhone(phoneNumber = phone).let {
                            Session.setCurrentUserParentPhone(it)
                        }
                    } else {
                        OneAPI.getService().updateUserMobileNumber(phone).let {
                            Session.setCurrentUserPrimaryMobileNumbers(it)
                        }
                    }
                }
                hideWaitIndicator()

                ToastUtil.showShort(R.string.save_success)
                setResult(Activity.RESULT_OK)
                finish()
            } catch (e: NetworkError) {
                hideWaitIndicator()
                // HTTP 409 from either endpoint means another account already uses the number.
                if (e.statusCode == HttpURLConnection.HTTP_CONFLICT) {
                    ToastUtil.showShort(R.string.phone_number_has_been_taken)
                } else {
                    if (phoneNumber.isNullOrEmpty()) {
                        NetworkErrorHandler.showToast(e)
                    } else {
                        ToastUtil.showShort(R.string.invalid_phone_number)
                    }
                }
                LogUtil.e(e) { "Failed to modify phone number." }
            }
        }
    }

    // The parent number is returned as Session gives it, while a missing primary number becomes an
    // empty string.
    internal fun getOriginPhoneNumber(): String {
        return if (isVerifiedParentPhone) {
            Session.getCurrentUserParentPhoneNumber()
        } else {
            Session.getCurrentUserPrimaryPhoneNumber().orEmpty()
        }
    }
}

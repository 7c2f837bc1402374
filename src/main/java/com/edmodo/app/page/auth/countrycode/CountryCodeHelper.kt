/*
 * Builds the country list from libphonenumber's supported regions once per instance, on first use,
 * and answers lookups by ISO code from that list.
 */
package com.edmodo.app.page.auth.countrycode

import com.edmodo.app.model.datastructure.profile.Country
import com.edmodo.app.util.DeviceUtil
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * The countries and regions a phone number can belong to, with their calling codes, named in the
 * device's language and sorted by name.
 */
class CountryCodeHelper {

    /**
     * Names come from Locale.displayCountry in the default locale. The calling code is stored as
     * text, for example "44" for region GB.
     */
    private val countries: List<Country> by lazy {
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        phoneNumberUtil.supportedRegions.map { region ->
            Country(
                Locale("", region).displayCountry,
                region,
                phoneNumberUtil.getCountryCodeForRegion(region).toString(),
            )
        }.sortedBy { it.name }
    }

    /**
     * Returns the same cached list on every call.
     */
    fun getAllCountries(): List<Country> = countries

    /**
     * The country of an ISO code such as "us" or "GB", any case; null for an unknown code.
     */
    fun getCountryByAbbreviation(abbreviation: String): Country? =
        countries.firstOrNull { it.abbreviation.equals(abbreviation, ignoreCase = true) }

    /**
     * The country of the device's locale, or the United States when it names none.
     */
    fun getDeviceCountry(): Country =
        getCountryByAbbreviation(DeviceUtil.getCountry()) ?: getCountryByAbbreviation("US")!!
}

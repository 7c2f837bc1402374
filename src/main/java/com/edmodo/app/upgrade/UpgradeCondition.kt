package com.edmodo.app.upgrade

import com.edmodo.app.util.DeviceUtil

/**
 * What an upgrade rule is checked against besides the version: the device's country.
 */
class UpgradeCondition(val country: String = DeviceUtil.getCountry()) {

    /**
     * True when [countries] is empty (the rule applies everywhere) or names this country.
     */
    fun isCountryIn(countries: List<String>?): Boolean =
        countries.isNullOrEmpty() || countries.any { it.equals(country, ignoreCase = true) }
}

/*
 * Holds upgrade rules as plain data. isUpgradeNeeded is the only check, and it combines the
 * version range with UpgradeCondition's country test.
 */
package com.edmodo.app.upgrade

/**
 * One rule of the upgrade configuration (JSON, from the server or remote config): installed
 * versions from [minVersionCode] to [maxVersionCode] (a missing bound is open) must upgrade, in the
 * [countries] listed or everywhere when none are. [downloadUrl] is opened when no app store can
 * be.
 */
data class UpgradeInfo(
    val minVersionCode: Int? = null,
    val maxVersionCode: Int? = null,
    val countries: List<String>? = null,
    val downloadUrl: String? = null
) {
    /**
     * Both bounds are inclusive: with min 100 and max 120, codes 100 and 120 need an upgrade and
     * 121 does not. With every field null, the rule matches every version in every country.
     */
    fun isUpgradeNeeded(versionCode: Int, condition: UpgradeCondition): Boolean =
        (minVersionCode == null || versionCode >= minVersionCode) &&
            (maxVersionCode == null || versionCode <= maxVersionCode) &&
            condition.isCountryIn(countries)
}

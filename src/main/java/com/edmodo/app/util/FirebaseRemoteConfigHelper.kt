/*
 * Reads two remote config values. One is a list of email domains kept in memory for sign-up
 * checks; the other is a list of discover resource settings, parsed again on every lookup.
 * checkSignUpEmailLimit can answer true only after getSignUpEmailLimit has run and its fetch
 * callback has finished; until then the list is empty.
 */
package com.edmodo.app.util

import com.edmodo.library.util.JsonUtil
import com.fasterxml.jackson.core.type.TypeReference
import java.util.Locale

/**
 * The remote config values of sign-up and discover (see [RemoteConfigUtil]): the email domains
 * whose users already have an account and must not sign up again, and the discover resources
 * added by configuration, each with its tracking product group and deep link path.
 */
object FirebaseRemoteConfigHelper {

    private const val KEY_SIGN_UP_EMAIL_LIMIT = "Sign_Up_Email_Limit"
    private const val KEY_DISCOVER_RESOURCE_CONFIG = "Discover_Resource_Config"

    /** A discover resource added by configuration. */
    data class DiscoverResourceConfig(
        val id: Long = 0,
        val productGroup: String? = null,
        val deepLinkPath: String? = null
    )

    /** The email domains read by the last [getSignUpEmailLimit]; none until then. */
    private var signUpEmailDomains: List<String> = emptyList()

    /** Reads the email domains that may not sign up (a JSON list of domains) for [checkSignUpEmailLimit]. */
    @JvmStatic
    fun getSignUpEmailLimit() {
        RemoteConfigUtil.fetchString(KEY_SIGN_UP_EMAIL_LIMIT) { json ->
            signUpEmailDomains = JsonUtil.fromJson(json, object : TypeReference<List<String>>() {})
                .orEmpty().map { it.trim().removePrefix("@").lowercase(Locale.US) }
        }
    }

    /** Whether [email] is of a domain that may not sign up (the user logs in instead). */
    @JvmStatic
    fun checkSignUpEmailLimit(email: String?): Boolean {
        val domain = email?.substringAfterLast('@', "")?.trim()?.lowercase(Locale.US)
        return !domain.isNullOrEmpty() && domain in signUpEmailDomains
    }

    /** The configuration of the discover resource [resourceId], or null when it has none. */
    @JvmStatic
    fun getDiscoverResourceConfig(resourceId: Long): DiscoverResourceConfig? =
        JsonUtil.fromJson(RemoteConfigUtil.getString(KEY_DISCOVER_RESOURCE_CONFIG),
            object : TypeReference<List<DiscoverResourceConfig>>() {})
            ?.firstOrNull { it.id == resourceId }
}

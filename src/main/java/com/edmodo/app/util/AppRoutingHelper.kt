/*
 * Both paths read the environment list from AppSettings.current.routingEnvArray, whose order
 * serves as the routing order. The country path selects an environment at once and calls back. The
 * identity path suspends on a network lookup and returns an ordered set for the caller to try.
 * setLastUserEnv stores the environment the sign-in ended in.
 */
package com.edmodo.app.util

import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.getEnvViaIdentity
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.library.core.kotlin.withIO
import java.util.Locale

/**
 * Picks the server environment (see [AppSettings]) a user signs in to: by the device country, or
 * by the routing service's answer for an email or username.
 */
object AppRoutingHelper {

    /**
     * Selects the environment of [country]: one whose host is under the country's domain (e.g.
     * ".eg" for "EG"), else the default one; then calls [onSynced].
     */
    @JvmStatic
    fun syncEnvViaCountry(country: String?, onSynced: () -> Unit) {
        // Routing order; the first entry is the fallback.
        val envs = AppSettings.current.routingEnvArray
        // Locale.US keeps the lowercasing fixed; in a Turkish locale, "I" would otherwise become a
        // dotless i. For example, "EG" becomes ".eg".
        val suffix = "." + country.orEmpty().lowercase(Locale.US)
        // A null or empty country skips the suffix test, because "." alone would not pick a
        // country. The first matching host wins, and with no match envs[0] is selected.
        AppSettings.setSelectedEnv(envs.firstOrNull { country?.isNotEmpty() == true && it.endsWith(suffix) } ?: envs[0])
        // Called synchronously, after the selection is saved.
        onSynced()
    }

    /**
     * The environments to try for [identity]: the one the routing service names first, then the
     * others in their routing order; empty when the service knows no account for it. When the
     * service can't be reached, [catchError] true calls [onError] and gives every environment in
     * routing order; false throws the error.
     */
    suspend fun getSortedEnvArrayViaIdentity(identity: String?, catchError: Boolean, onError: () -> Unit): LinkedHashSet<String> {
        // The routing order that both the fallback and the final set follow.
        val envs = AppSettings.current.routingEnvArray
        // The lookup runs in withIO, and its officialDomain names the environment. A null answer
        // leaves routedEnv null.
        val routedEnv = try {
            withIO { OneAPI.service.getEnvViaIdentity(identity) }?.officialDomain
        } catch (e: NetworkError) {
            // Only NetworkError is handled; any other exception always reaches the caller.
            if (!catchError) throw e
            onError()
            // Without an answer, every environment is returned in routing order.
            return linkedSetOf(*envs)
        }
        // An environment the app does not list is treated like no account.
        if (routedEnv == null || routedEnv !in envs) {
            return linkedSetOf()
        }
        // The set drops the repeat: with envs [a, b, c] and routedEnv b, the result is {b, a, c}.
        return linkedSetOf(routedEnv, *envs)
    }

    /** Keeps the environment the user signed in to. */
    @JvmStatic
    fun setLastUserEnv(env: String?) {
        // A null env is passed to SharedPref as is.
        SharedPref.set(SharedPrefKey.LAST_USER_ENV, env)
    }
}

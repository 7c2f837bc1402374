/*
 * Keeps a list of server environments still to try during an OAuth sign-in and picks the next one
 * from an email lookup. resetEnvList refills the list from the routing environments in AppSettings
 * when a new sign-in starts. Each getEnvStatusByEmail call then removes the selected environment
 * before looking up the email's official domain. Repeated calls therefore shrink the list and,
 * until the next reset, never select the same environment twice.
 */
package com.edmodo.app.page.auth.login

import android.os.Parcelable
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.network.NetworkError
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.parcel.Parcelize

/**
 * Walks the server environments while an OAuth sign-in finds no account: the environment just
 * tried is used up, and the one the account's email belongs to, if not tried yet, is selected
 * next. Parcelable, so the walk survives the sign-in screen's recreation.
 */
@Parcelize
class OAuthLoginRoutingHelper(private val remainingEnvs: MutableList<String> = mutableListOf()) : Parcelable {

    /** A new sign-in may try every environment again. */
    fun resetEnvList() {
        remainingEnvs.clear()
        remainingEnvs.addAll(AppSettings.current.routingEnvArray)
    }

    /**
     * "next_env" when the account of [email] lives in an environment not tried yet, which is now
     * selected; "no_env" when there is none; "error_env" when it could not be looked up.
     */
    suspend fun getEnvStatusByEmail(email: String?): String {
        // This runs before any early return, so a null email or a failed lookup still marks the
        // current environment as tried.
        remainingEnvs.remove(AppSettings.getSelectedEnv())
        if (email.isNullOrEmpty()) return "no_env"
        val domain = try {
            // A null lookup result or a null domain ends in "no_env" below.
            withIO { EnvResultFetch(email)() }?.officialDomain
        } catch (e: NetworkError) {
            LogUtil.e(e) { "Could not look up the environment of the account" }
            return "error_env"
        }
        // For example, with remaining [a, b] and a selected, a is removed and [b] is left; a
        // domain of b selects b, while a domain of a yields "no_env".
        return if (domain != null && domain in remainingEnvs) {
            AppSettings.setSelectedEnv(domain)
            "next_env"
        } else {
            "no_env"
        }
    }
}

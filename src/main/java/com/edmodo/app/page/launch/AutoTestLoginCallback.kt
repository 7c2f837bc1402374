/*
 * Handles a successful login during an automated test launch. It saves the user to the session and
 * clears the network cache. It then turns the "tab" entry of the launch parameters into a numeric
 * tab id and starts the navigation screen on that tab. Finally it closes the launching activity.
 */
package com.edmodo.app.page.launch

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.page.auth.login.EdmodoLogin
import com.edmodo.library.util.cache.CacheHelper

internal class AutoTestLoginCallback(
    private val activity: AutoTestActivity,
    private val params: Map<String, Any>,
) : EdmodoLogin.EdmodoLoginCallback {

    override fun onEdmodoLoginSuccess(isNewUser: Boolean, user: User) {
        // The user is saved before anything else, so the session already holds this user when the
        // next screen is started.
        Session.saveCurrentUser(user)
        CacheHelper.clearNetworkCache()

        // Tab ids understood by NavigationTabActivity.createIntent
        val tab = when (params["tab"]?.toString()) {
            "STREAM" -> 101
            "CLASSES" -> 102
            "DISCOVER" -> 107
            "MESSAGING" -> 103
            "WHATS_DUE" -> 106
            "NOTIFICATIONS" -> 104
            "SETTINGS" -> 108
            else -> 0
        }

        // A missing or unknown "tab" value maps to 0; for example, params["tab"] = "CLASSES" gives
        // 102.
        activity.startActivity(
            NavigationTabActivity.createIntent(tab).apply {
                // Setting flags replaces any flags that createIntent set, so the intent launches
                // with none.
                flags = 0
            }
        )

        // The launching activity is finished so it is not left behind the navigation screen.
        activity.finish()
    }

    override fun onEdmodoLoginError(errorCode: Int, error: NetworkError?) {
        TODO("Not yet implemented")
    }
}

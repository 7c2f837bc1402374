/*
 * Signs in with credentials from the launch extras and hands all the extras to
 * AutoTestLoginCallback. The callback decides what opens after login.
 */
package com.edmodo.app.page.launch

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.edmodo.app.page.auth.login.EdmodoLogin
import com.edmodo.network.http.Guest

/**
 * Entry for automated runs: signs in with the "username" and "password" extras and opens the main
 * tab the "tab" extra names (AutoTestLoginCallback); it has no screen of its own.
 */
@Guest
class AutoTestActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras become an empty bundle, so login receives a null username and password
        // rather than crashing on intent.extras.
        val extras = intent.extras ?: Bundle()
        // Every extra, including username and password, goes into the map; keys whose value is
        // null are dropped by mapNotNull.
        val params = extras.keySet().mapNotNull { key -> extras.get(key)?.let { key to it } }.toMap()
        EdmodoLogin.create(this).login(
            extras.getString("username"),
            extras.getString("password"),
            AutoTestLoginCallback(this, params),
        )
    }
}

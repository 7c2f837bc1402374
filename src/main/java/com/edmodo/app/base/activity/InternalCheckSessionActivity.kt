/*
 * Adds a session sanity check to every activity built on it. In debug builds it first turns on a
 * StrictMode policy that logs disk reads and writes on the calling thread. After the normal
 * create, a background coroutine checks for a refresh token, a positive user id and a known user
 * type. If any check fails and the concrete class lacks @Guest, an exception is logged.
 */
package com.edmodo.app.base.activity

import android.os.Bundle
import android.os.StrictMode
import com.edmodo.app.base.getActivity
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.network.http.Guest

/**
 * BaseActivity which reports activities opened without a valid session.
 */
abstract class InternalCheckSessionActivity : InternalCheckBundleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is set before super.onCreate, so disk access during the superclass's create is
        // covered too.
        if (LogUtil.isDebugEnabled()) {
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .penaltyLog()
                .build())
        }
        super.onCreate(savedInstanceState)
        launchIO(this) {
            // Any single failing condition triggers the check; for example, a user id of 0 counts
            // as no session.
            if(!Session.hasRefreshToken() ||
                Session.getCurrentUserId() <= 0 ||
                Session.getCurrentUserType() == User.TYPE_UNKNOWN) {
                // Bypass crash check if this activity is supposed to be able to be used without login
                if(getActivity().javaClass.getAnnotation(Guest::class.java) == null) {
                    // The exception is only logged and never thrown, so the activity keeps running
                    // without a session.
                    ExceptionLogUtil.log(IllegalStateException(
                        getActivity().javaClass.name
                            + " cannot be used without login and @Guest"))
                }
            }
        }
    }
}

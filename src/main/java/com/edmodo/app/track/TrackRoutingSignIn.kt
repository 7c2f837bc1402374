/*
 * Sends one event under "sign_in" with the environment name and the user id, both non-null and
 * always set.
 */
package com.edmodo.app.track

/**
 * A sign-in that went to the current environment without routing to another.
 */
object TrackRoutingSignIn {
    class WithoutRouting : TrackEvent("sign_in", "routing", "without_routing") {
        fun send(env: String, userId: Long) = track {
            putString("env", env)
            putLong("user_id", userId)
        }
    }
}

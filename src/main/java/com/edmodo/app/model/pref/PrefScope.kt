/*
 * Holds a file name and whether the current user id is appended to it. SharedPref builds the real
 * file name from both, so USER_AND_SCREEN with user 42 reads "user_screen_preferences_42". The
 * constructor is private, so the four scopes in Builder are the only ones that exist.
 */
package com.edmodo.app.model.pref

/**
 * The preference file a [PrefKey] is stored in. The scopes in use, in [Builder]:
 * - APP: values of the installation, whoever is signed in.
 * - LOGIN: what the sign-in screen remembers from one session to the next.
 * - USER: the signed-in user's data; [SharedPref.clearUserFile] empties it on sign-out.
 * - USER_AND_SCREEN: one user's progress through screens (tours, intros, prompts), kept in a file
 *   per user id, so it is still there when the same user signs in again.
 */
class PrefScope private constructor(
    internal val fileName: String,
    /**
     * True when the file name carries the current user id.
     */
    internal val perUser: Boolean
) {
    object Builder {
        @JvmField val APP = PrefScope("app_preferences", false)
        @JvmField val LOGIN = PrefScope("login_preferences", false)
        @JvmField val USER = PrefScope("user_preferences", false)
        @JvmField val USER_AND_SCREEN = PrefScope("user_screen_preferences_", true)
    }
}

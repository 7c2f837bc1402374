package com.edmodo.network.http

/**
 * The request is made without the check that a token is present; on an activity, the screen may
 * be opened with nobody signed in.
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Guest
